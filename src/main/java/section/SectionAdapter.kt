/*
 * locate walks the sections to turn a flat position into a section index and an inner position.
 * The view type carries that index, so onCreateViewHolder can find the section and its layout
 * again. Binding locates the position again.
 */
package section

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Lists its sections one after the other, each as its header (if any) followed by its items.
 * The view type is sectionIndex * 2, plus 1 for an item.
 */
class SectionAdapter : RecyclerView.Adapter<ViewHolder>() {
  private val sections = mutableListOf<SectionItem>()

  fun addSection(section: SectionItem) {
    sections.add(section)
    notifyDataSetChanged()
  }

  /**
   * A section with a header and 3 items takes 4 rows; without a header, it takes 3.
   */
  private fun SectionItem.rowCount(): Int = (if (info.headerLayoutId != null) 1 else 0) + itemCount

  /** The section index and the position inside it (-1 for the header). */
  private fun locate(position: Int): Pair<Int, Int> {
    // Example: a first section with a header and 1 item (2 rows), then a second with 3 items and
    // no header. Position 3 passes the first (start becomes 2) and gives (1, 1), so the view type
    // is 3.
    var start = 0
    sections.forEachIndexed { index, section ->
      val rows = section.rowCount()
      if (position < start + rows) {
        val hasHeader = section.info.headerLayoutId != null
        return index to (position - start - if (hasHeader) 1 else 0)
      }
      start += rows
    }
    // Reached only for a position at or past getItemCount(); start is then the total row count.
    throw IndexOutOfBoundsException("position $position, rows $start")
  }

  override fun getItemCount(): Int = sections.sumOf { it.rowCount() }

  override fun getItemViewType(position: Int): Int {
    val (index, inner) = locate(position)
    return index * 2 + if (inner < 0) 0 else 1
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val section = sections[viewType / 2]
    val isItem = viewType % 2 == 1
    // The !! holds because an even view type comes only from a section whose headerLayoutId is
    // set.
    val layoutId = if (isItem) section.info.itemLayoutId else section.info.headerLayoutId!!
    val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    return if (isItem) section.createItemViewHolder(view) else section.createHeaderViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val (index, inner) = locate(position)
    if (inner < 0) {
      sections[index].bindHeaderViewHolder(holder)
    } else {
      sections[index].bindItemViewHolder(holder, inner)
    }
  }
}
