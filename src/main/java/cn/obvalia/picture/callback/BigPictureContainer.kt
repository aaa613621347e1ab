/*
 * Lets its holder accept the listener that is told when large-view pictures are chosen.
 */
package cn.obvalia.picture.callback

interface BigPictureContainer {
    fun setOnBigPictureSelected(onBigPictureSelected: OnBigPictureSelected)
}
