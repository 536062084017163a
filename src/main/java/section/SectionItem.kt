package section

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * One section of a [SectionAdapter]: its header (when [SectionInfo.headerLayoutId] is set) and
 * [itemCount] items, each inflated from the layouts of [info].
 */
abstract class SectionItem(val info: SectionInfo) {
  abstract val itemCount: Int

  open fun createHeaderViewHolder(itemView: View): ViewHolder = object : ViewHolder(itemView) {}

  abstract fun createItemViewHolder(itemView: View): ViewHolder

  open fun bindHeaderViewHolder(holder: ViewHolder) {}

  /** [position] counts from the section's first item, the header not counted. */
  abstract fun bindItemViewHolder(holder: ViewHolder, position: Int)
}
