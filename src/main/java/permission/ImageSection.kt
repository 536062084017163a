/*
 * Builds one dialog section that shows images for a list of permission keys. For each key, it
 * looks up a string resource named after the key with an _IMAGE suffix and keeps the strings it
 * finds. When a row is bound, that stored string is used as a drawable resource name. The header
 * shows the icon passed in, through a TitleViewHolder. Each item row uses an ImageItemViewHolder,
 * and the item count equals the number of strings found.
 */
package permission

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import section.SectionInfo
import section.SectionItem

class ImageSection(
  val activity: PermissionDialogActivity,
  @field:DrawableRes val iconRes: Int,
  keys: MutableList<String>
) : SectionItem(SectionInfo(R.layout.item_dialog_permission_image_title).apply {
  this.headerLayoutId = R.layout.item_dialog_permission_image
}) {
  val imageTexts = mutableListOf<String>()

  init {
    for (key in keys) {
      val imageResId = activity.param.activity.resources.getIdentifier(
        "${key}_IMAGE",
        "string",
        activity.param.activity.packageName
      )
      // A key with no matching string resource is skipped, so it adds no row to the section.
      if (imageResId == 0) {
        continue
      }

      imageTexts.add(activity.param.activity.getString(imageResId))
    }
  }

  override val itemCount: Int
    get() = imageTexts.size

  override fun createHeaderViewHolder(itemView: View): ViewHolder {
    return TitleViewHolder(itemView)
  }

  override fun createItemViewHolder(itemView: View): ViewHolder {
    return ImageItemViewHolder(itemView)
  }

  override fun bindHeaderViewHolder(holder: ViewHolder) {
    holder as TitleViewHolder
    holder.titleImage.setImageResource(iconRes)
  }

  override fun bindItemViewHolder(holder: ViewHolder, position: Int) {
    holder as ImageItemViewHolder
    val hostActivity = activity.param.activity
    val idDrawableResId = hostActivity.resources.getIdentifier(
      imageTexts.get(position),
      "drawable",
      hostActivity.packageName
    )
    holder.image.setImageResource(idDrawableResId)
  }
}
