/*
 * Shows the closing page of a picture book. Its content comes from the hosting activity, which
 * must implement PictureBookEndPageInterface and is cast to it in onCreateView. refreshView reads
 * the purchase state, product and read count from that callback on every run, so the activity can
 * call it again to redraw after its data changes. Taps on the book view are passed back to the
 * activity through the same callback.
 */
package com.alvevel.reading.product.ui.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.cydevex.ResourcesUtils;

import com.alvevel.reading.R;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.book.ui.BookView;
import com.alvevel.reading.product.model.PictureBookProduct;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.Locale;

public class PictureBookEndPageFragment extends Fragment {
    private View rootView;
    private FrameLayout coverContainer;
    private ImageView coverImage;
    private TextView authorName;
    private TextView countText;
    private ImageView authorAvatar;
    private BookView bookView;
    private View countContainer;

    private void handleBookClick(View v) {
        callback.onBookClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f, container, false);

        coverContainer = rootView.findViewById(R.id.W);
        coverImage = rootView.findViewById(R.id.t);
        authorName = rootView.findViewById(R.id.H);
        countText = rootView.findViewById(R.id.N);
        authorAvatar = rootView.findViewById(R.id.r);
        bookView = rootView.findViewById(R.id.b);
        countContainer = rootView.findViewById(R.id.d0);

        bookView.setOnClickListener(this::handleBookClick);

        // The cast must come before refreshView below, which uses callback. An activity that does
        // not implement the interface fails here with ClassCastException.
        callback = (PictureBookEndPageInterface) getActivity();
        refreshView();
        return rootView;
    }

    public void refreshView() {
        // Returns early before onCreateView has inflated the layout, because every view field is
        // still null until then.
        if (null == rootView) {
            return;
        }

        Context context = rootView.getContext();

        int width = AndroidPlatformUtil.dpToPx(143, context);
        bookView.setWidth(width);

        // Without a purchase the author section is hidden and the image shows drawable q unscaled
        // in the centre. With a purchase, drawable b fills the image by cropping.
        if (!callback.isPurchased()) {
            coverContainer.setVisibility(View.GONE);

            Drawable drawable = BitmapUtil.getDrawable(context, R.drawable.q);
            coverImage.setImageDrawable(drawable);
            coverImage.setScaleType(ImageView.ScaleType.CENTER);
        }
        else {
            coverContainer.setVisibility(View.VISIBLE);

            Drawable drawable = BitmapUtil.getDrawable(context,R.drawable.b);
            coverImage.setImageDrawable(drawable);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            PictureBookProduct viewModel = callback.getProduct2();
            // When there is no product or book, the author, cover, avatar and count keep whatever
            // they showed before.
            if (viewModel != null && viewModel.getBook() != null) {
                PictureBook pictureBook = viewModel.getBook();

                authorName.setText(viewModel.getAuthor().getName());
                bookView.setBookCover(pictureBook.getCoverThumb());

                int placeHolderId = context.getResources().getColor(R.color.b);
                int borderWidth = AndroidPlatformUtil.dpToPx(2, context);

                // Loads the author avatar as a circle with a 2dp border, showing colour b while it
                // loads.
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(viewModel.getAuthor().avatarUrl(),
                        authorAvatar, 0, placeHolderId, borderWidth);

                int psm = callback.getReadCount();
                // A count of zero hides both the count row and its text instead of showing a zero.
                if (psm == 0) {
                    countContainer.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                } else {
                    countContainer.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);

                    String psmDescription = String.format(Locale.getDefault(), "%d", psm);
                    String pageCountContent = String.format(Locale.getDefault(), "我在书香岛听了%s本绘本", psmDescription);

                    // Highlight the number inside the sentence
                    int start = pageCountContent.indexOf(psmDescription);
                    int length = psmDescription.length();
                    // For a count of 12, psmDescription is "12" and start is the first index where
                    // indexOf finds it in the sentence, so only those 2 characters get colour a.
                    int color = ResourcesUtils.getColor(getActivity(), R.color.a);
                    CharSequence content = SpanUtils.setColorSpan(start, length, pageCountContent, color);

                    countText.setText(content);
                }
            }
        }
    }

    public interface PictureBookEndPageInterface {
        boolean isPurchased();
        PictureBookProduct getProduct2();
        int getReadCount();
        void onBookClicked();
    }

    /**
     * Assigned from the activity in onCreateView, and stays null until the view has been created.
     */
    private PictureBookEndPageInterface callback;
}
