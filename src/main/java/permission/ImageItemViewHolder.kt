/*
 * Looks up the row's image view once, when the holder is built, so binding can reuse it.
 */
package permission

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class ImageItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
  val image: ImageView = rootView.findViewById(R.id.imgItem)
}
