/*
 * A plain RecyclerView holder with no fields beyond the row.
 */
package permission

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OptionDescViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
