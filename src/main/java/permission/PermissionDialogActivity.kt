/*
 * Shows a title-less dialog over the parameter's activity, listing permission sections in a
 * RecyclerView. The order is required-permission images, then optional-permission images followed
 * by a description row, then a notice row that is always added last. ImageSection reads the host
 * activity back through this dialog's param. show() goes through showWhenReady with the host
 * activity before the dialog is displayed.
 */
package permission

import android.os.Bundle
import android.view.Window
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.ActionClickListener
import section.SectionAdapter
import section.SectionInfo

class PermissionDialogActivity(val param: SSPermissionParam, val callback: () -> Unit) :
  AppCompatDialog(param.activity, 0) {
  private lateinit var sectionAdapter: SectionAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    delegate.requestWindowFeature(Window.FEATURE_NO_TITLE)

    setContentView(R.layout.activity_permission_dialog)

    val root = findViewById<RelativeLayout>(R.id.root)!!

    findViewById<ImageButton>(R.id.cancel)!!.setOnClickListener(ActionClickListener(this, 4))

    sectionAdapter = SectionAdapter().apply {
      // An empty list adds no section at all. So the dialog may open with the optional images
      // first, or with only the notice row.
      if (param.requiredPerms.isNotEmpty()) {
        addSection(ImageSection(this@PermissionDialogActivity, R.drawable.permission_must, param.requiredPerms))
      }
      if (param.optionalPerms.isNotEmpty()) {
        addSection(ImageSection(this@PermissionDialogActivity, R.drawable.permission_option, param.optionalPerms))
        addSection(
          SimpleSectionItem(
            SectionInfo(R.layout.item_permission_option_desc), 1
          )
        )
      }
      addSection(
        SimpleSectionItem(
          SectionInfo(
            R.layout.item_permission_notice
          ), 0
        )
      )
    }


    findViewById<RecyclerView>(R.id.list)?.apply {
      layoutManager = LinearLayoutManager(context)
      adapter = sectionAdapter
    }!!
  }

  override fun show() {
    showWhenReady(this, param.activity) {
      super.show()
    }
  }
}
