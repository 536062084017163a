/*
 * Holds a section header row and keeps its image view, which receives the header icon.
 */
package permission

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val titleImage: ImageView = itemView.findViewById(R.id.ivTitle)
}
