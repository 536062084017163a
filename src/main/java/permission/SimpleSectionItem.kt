/*
 * A section with exactly one row, drawn from its own layout. The type picks the holder: 0 gives a
 * NoticeViewHolder, and any other value gives an OptionDescViewHolder.
 */
package permission

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import section.SectionInfo
import section.SectionItem

class SimpleSectionItem(info: SectionInfo, val type: Int) : SectionItem(info) {
  override val itemCount = 1

  override fun createItemViewHolder(itemView: View): ViewHolder {
    return when (type) {
      0 -> {
        val holder = NoticeViewHolder(itemView)
        val notice: ImageView = itemView.findViewById(R.id.ivNotice)
        holder
      }

      else -> {
        val holder = OptionDescViewHolder(itemView)
        val optionDesc: ImageView = itemView.findViewById(R.id.ivOptionDesc)
        holder
      }
    }
  }

  /**
   * Binding only casts the holder to the kind chosen at creation, so a holder of the other kind
   * would throw ClassCastException. The row's content comes from its layout.
   */
  override fun bindItemViewHolder(holder: ViewHolder, position: Int) {
    when (type) {
      0 -> {
        holder as NoticeViewHolder
      }

      else -> {
        holder as OptionDescViewHolder
      }
    }
  }
}
