/*
 * Supplies the pages of a picture book to a ViewPager, with one fragment for each page in the list
 * plus a trailing end page. Only the current fragment is resumed. instantiateItem records the tag
 * of each position's fragment, so getFragmentAt can later look up the live fragment through the
 * FragmentManager.
 */
package com.alvevel.reading.product.ui.pages;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alvevel.reading.product.model.PictureBookPage;
import com.alvevel.reading.product.model.PictureBookPageList;
import com.obvalia.utils.cache.RemoteFileDiskCache;

public class PictureBookPageAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final PictureBookPageList pageList;
    private final boolean bookHasText;
    private final boolean useOfficialAudio;
    /**
     * Maps each pager position to the tag the FragmentManager gave the fragment at that position.
     */
    private final SparseArray fragmentTags = new SparseArray();

    PictureBookPageAdapter(FragmentManager fragmentManager, PictureBookPageList pageList,
                           boolean bookHasText, boolean useOfficialAudio) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
        this.pageList = pageList;
        this.bookHasText = bookHasText;
        this.useOfficialAudio = useOfficialAudio;
    }

    Fragment getFragmentAt(int pos) {
        return fragmentManager.findFragmentByTag((String)fragmentTags.get(pos));
    }

    boolean isEndPage(int index) {
        // A negative index is never the end page. With an empty list getCount is 0, so index 0 is
        // compared against -1 and is not the end page either.
        return index < 0 ? false : index == this.getCount() - 1;
    }

    @Override
    public int getCount() {
        // For example, 5 pages give a count of 6: positions 0 to 4 are pages and position 5 is the
        // end page.
        int cnt = this.pageList.itemCount();
        // One extra page at the end for the end page
        return cnt == 0 ? 0 : cnt + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (this.isEndPage(position)) {
            return new PictureBookEndPageFragment();
        }
        else {
            PictureBookPage page = this.pageList.itemAt(position);
            if (page != null) {
                String audioUrl = this.useOfficialAudio ? page.getOfficialAudioUrl() : page.getAudioUrl();
                // Starts caching the page's audio when its fragment is first created, using the
                // official URL or the regular one according to useOfficialAudio.
                RemoteFileDiskCache.cacheUrl(audioUrl);
            }

            return PictureBookPageFragment.newInstance(this.pageList.itemAt(position), this.bookHasText);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        // super may return an existing fragment without calling getItem, so the tag is recorded
        // again on every call.
        this.fragmentTags.put(position, fragment.getTag());
        return fragment;
    }
}
