/*
 * Feeds a ViewPager2 with two pages: position 0 creates a GalleryFragment and position 1 an
 * AllViewFragment, and each is told its page position. The adapter also holds three media lists
 * that start null and are replaced together through setLists, for other code to read through the
 * getters.
 */
package app.gallery;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velvitia.face.morph.util.hgallery.AllViewFragment;
import com.velvitia.face.morph.util.hgallery.GalleryFragment;
import com.velvitia.face.morph.util.hgallery.MediaStoreData;

import java.util.List;

public class MediaPagerAdapter extends FragmentStateAdapter
{

    public static final String TAG = " [ PagerAdapter ] ";

    public static final int PAGE_FIRST = 0;
    public static final int PAGE_SECOND = 1;
    public static final int PAGE_THIRD = 2;
    public List<MediaStoreData> firstList = null;
    public List<MediaStoreData> secondList = null;
    public List<MediaStoreData> thirdList = null;

    public MediaPagerAdapter(
            FragmentManager fragmentManager,
            Lifecycle lifecycle)
    {
        super(fragmentManager, lifecycle);
    }

    @Override
    public int getItemCount() {
        // ViewPager2 asks createFragment only for positions below this count, so only positions 0
        // and 1 are requested.
        return 2;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position)
    {
        Fragment frag;
        // A new fragment is built on each call, and FragmentStateAdapter manages its saved state.
        switch (position) {
            case 0:
                frag = new GalleryFragment();
                GalleryFragment galleryFragment = (GalleryFragment)frag;
                galleryFragment.setPosition(position);
                return frag;

            case 1:
                frag = new AllViewFragment();
                AllViewFragment allViewFragment = (AllViewFragment)frag;
                allViewFragment.setPosition(position);
                return frag;

        }
        // Any position other than 0 or 1 gets no fragment.
        return null;
    }

    public List<MediaStoreData> getFirstList(){return firstList;}
    public List<MediaStoreData> getSecondList(){return secondList;}
    public List<MediaStoreData> getThirdList(){return thirdList;}

    /**
     * The second argument is stored as thirdList and the third as secondList, so callers must pass
     * them in that order.
     */
    public void setLists(List<MediaStoreData> p_listFirst,
                         List<MediaStoreData> p_listthird,
                         List<MediaStoreData> p_listSecond)
    {
        firstList = p_listFirst;
        secondList = p_listSecond;
        thirdList = p_listthird;
    }

}
