/*
 * A bare RecyclerView holder that keeps only its item view.
 */
package permission

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
