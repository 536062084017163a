package mirror

import android.app.ProgressDialog
import android.net.Uri
import com.ixdedex.handmirror.Act_Main
import jp.co.cyberagent.android.gpuimage.GPUImage

/**
 * Ends a save started by Act_Main.saveImage: closes the progress dialog and enables the save button
 * again. It is posted to the main thread, with a null uri when the picture could not be saved.
 */
@Suppress("DEPRECATION")
class SaveCallback(val mode: Int, val dialog: ProgressDialog, val activity: Act_Main) :
    GPUImage.OnPictureSavedListener {
    override fun onPictureSaved(uri: Uri?) {
        dialog.dismiss()
        activity.saveButton.isEnabled = true
    }
}
