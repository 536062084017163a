package section

import androidx.annotation.LayoutRes

/**
 * The layouts of a section: one per item, and an optional header shown above the items.
 */
class SectionInfo(@LayoutRes val itemLayoutId: Int) {
  @LayoutRes
  var headerLayoutId: Int? = null
}
