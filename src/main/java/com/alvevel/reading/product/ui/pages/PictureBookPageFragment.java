/*
 * Shows one picture-book page: its image in a rounded, bordered frame and, when the book has text,
 * a scrollable text that can be coloured by word scores. The page travels as JSON in the fragment
 * arguments, which newInstance builds and onCreate parses. onCreateView binds the views and
 * installs a touch listener that turns a tap on a word into a dictionary dialog. It then calls
 * refreshContent, which fills in the text, starts the image load and applies the highlights. The
 * hosting activity must implement PageInterface, which supplies the highlight switch and the
 * sentence score for each page.
 */
package com.alvevel.reading.product.ui.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvevel.reading.R;
import com.alvevel.reading.product.model.AudioScore;
import com.alvevel.reading.product.model.AudioSentenceScore;
import com.alvevel.reading.product.model.EventType;
import com.alvevel.reading.product.model.PictureBookPage;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookPageFragment extends Fragment {
    /**
     * Implemented by the hosting activity; refreshContent and highlightWordScores cast
     * getActivity() to this interface.
     */
    public interface PageInterface {
        boolean isHighlightEnabled();
        AudioSentenceScore getSentenceScore(long pageId);
    }

    private PictureBookPage page;

    private ImageView pageImage;
    private TextView pageText;
    private ViewGroup imageContainer;
    /**
     * Read from the arguments in onCreate. When false, the page text is hidden and no highlighting
     * is applied.
     */
    private boolean bookHasText;

    private static final String ARG_PAGE_INFO = "page";
    private static final String ARG_BOOK_TEXT = "bookHasText";

    /**
     * Colours the page text word by word using the activity's score for this page. It does nothing
     * unless highlighting is enabled, the book has text, the page text is non-empty and the score
     * has a non-empty word list.
     */
    private void highlightWordScores() {
        Context context = this.getContext();
        if (context != null) {
            if (this.pageText != null) {
                PageInterface pi = (PageInterface)this.getActivity();
                AudioSentenceScore sentenceScore = pi == null ? null : pi.getSentenceScore(this.page.getPageId());

                String text = this.page.getText();
                if (sentenceScore != null && this.bookHasText && text != null && text.length() != 0 && pi.isHighlightEnabled()) {
                    List<AudioScore> wordRanks = sentenceScore.getWordScores();
                    if (wordRanks != null && wordRanks.size() != 0) {
                        SpannableString sentence = new SpannableString(text);

                        int indexFrom = 0;
                        int textLength = text.length();
                        String lowerCaseText = text.toLowerCase();

                        int blueColor = context.getResources().getColor(R.color.f);
                        int greyColor = context.getResources().getColor(R.color.e);

                        int i = 0;
                        while (i < wordRanks.size() && indexFrom < textLength) {
                            AudioScore audioScore = wordRanks.get(i);
                            String wordContent = audioScore.getContent();
                            if (wordContent != null && wordContent.length() != 0) {
                                int pos = lowerCaseText.indexOf(wordContent.toLowerCase(), indexFrom);
                                // A word that is not found leaves indexFrom unchanged, so later
                                // words can still match.
                                if (pos < 0) {
                                    ;
                                }
                                else {
                                    int rank = audioScore.getRank();

                                    int epos = pos + wordContent.length();
                                    // Ranks 1 and 2 get no span, but the search still moves past
                                    // them.
                                    if (rank < 1) {
                                        ForegroundColorSpan span = new ForegroundColorSpan(blueColor);
                                        sentence.setSpan(span, pos, epos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    else if (rank > 2) {
                                        ForegroundColorSpan span = new ForegroundColorSpan(greyColor);
                                        sentence.setSpan(span, pos, epos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }

                                    indexFrom = epos;
                                }
                            }
                            ++i;
                        }

                        this.pageText.setText(sentence);
                    }
                }
            }
        }
    }

    /**
     * Static accessors let the anonymous touch listener in onCreateView reach the text view and
     * the word lookup through self.
     */
    static TextView getTextView(PictureBookPageFragment pictureBookPageFragment) {
        return pictureBookPageFragment.pageText;
    }

    static CharSequence getWordAround(PictureBookPageFragment pictureBookPageFragment, CharSequence text, int offset) {
        return pictureBookPageFragment.findWordAround(text, offset);
    }

    private void loadPageImage(String imageUrl) {
        Context context = this.getContext();
        // The context is captured at call time and handed to onImageLoaded when the loader calls
        // back.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(imageUrl, (status, bitmap, url) -> onImageLoaded(context, status, bitmap, url));
    }

    // Expands from offset in both directions until a non-word character or the text boundary is reached.
    private CharSequence findWordAround(CharSequence text, int offset) {
        // Example: for the text "cat dog" at offset 5, charsAfter is 2 and maxDistance is 6. Step
        // 1 finds word characters on both sides. Step 2 finds the space at 3, so startPos is 4,
        // and reaches the end at 7, so endPos is 7, giving "dog". This assumes isWordChar accepts
        // letters and rejects spaces. The character at offset itself is never checked, so the
        // caller checks it first.
        int charsAfter = text.length() - offset;
        // Using offset + 1 lets the left scan reach position -1, which counts the start of the
        // text as a boundary.
        int maxDistance = Math.max(offset + 1, charsAfter);

        int startPos = -1;
        int endPos = -1;

        for (int i = 1; i <= maxDistance; ++i) {
            if (startPos < 0) {
                int pos = offset - i;
                if (pos < 0 || !StringUtil.isWordChar(text.charAt(pos))) {
                    startPos = pos + 1;
                }
            }

            if (endPos < 0) {
                int pos = offset + i;
                if (pos == text.length() || !StringUtil.isWordChar(text.charAt(pos))) {
                    endPos = pos;
                }
            }

            if (startPos >= 0 && endPos >= 0) {
                break;
            }
        }

        return text.subSequence(startPos, endPos);
    }

    private void showPageImage(Context context, Bitmap bitmap) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int border = AndroidPlatformUtil.dpToPx(2, context);
            // The border is subtracted from both sides: a 300px container with a 4px border leaves
            // 292px for the bitmap.
            int width = this.imageContainer.getWidth() - border * 2;
            int height = this.imageContainer.getHeight() - border  * 2;
            int radius = AndroidPlatformUtil.dpToPx(10, context);

            // A container that has not yet been laid out has a size of zero or less, and then
            // nothing is shown.
            if (width > 0 && height > 0) {
                Bitmap resized = BitmapUtil.createRoundedBitmap(bitmap,
                        width, height, radius, ImageView.ScaleType.CENTER_INSIDE);

                if (resized != null) {
                    ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
                    // The container shrinks to the scaled bitmap plus the border on each side, so
                    // the frame fits the image.
                    layoutParams.width = resized.getWidth() + border * 2;
                    layoutParams.height = resized.getHeight() + border * 2;
                    this.imageContainer.setLayoutParams(layoutParams);
                }

                this.pageImage.setImageBitmap(resized);
                this.imageContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onImageLoaded(Context context, boolean status, Bitmap bitmap, String url) {
        // A failed load or a missing bitmap only shows a short toast, and the image container
        // keeps its current visibility.
        if (status == false || bitmap == null) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.i);
        }
        else {
            Runnable job = () -> showPageImage(context, bitmap);
            // Posting through the container runs showPageImage on the UI thread via the view's
            // message queue.
            this.imageContainer.post(job);
        }

    }

    public static PictureBookPageFragment newInstance(PictureBookPage page, boolean hasText) {
        PictureBookPageFragment fragment = new PictureBookPageFragment();
        Bundle args = new Bundle();
        // The page is stored as JSON in the arguments so onCreate can rebuild it, including when
        // the system re-creates the fragment.
        args.putString(ARG_PAGE_INFO, page.toJson().toString());
        args.putBoolean(ARG_BOOK_TEXT, hasText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        this.bookHasText = arguments != null && arguments.getBoolean(ARG_BOOK_TEXT, false);

        String json = arguments == null ? "" : arguments.getString(ARG_PAGE_INFO);
        this.page = new PictureBookPage();
        // Parse failures are rethrown unchecked, so the fragment cannot be created without valid
        // page JSON in its arguments.
        try {
            this.page.parse(new JSONObject(json));
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.g, container, false);
        this.pageImage = root.findViewById(R.id.v);
        this.pageText = root.findViewById(R.id.O);
        this.imageContainer = root.findViewById(R.id.V);
        PictureBookPageFragment self = this;

        // Lets the text scroll when it is longer than its view.
        this.pageText.setMovementMethod(ScrollingMovementMethod.getInstance());

        this.pageText.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: whether the finger moved, where it went down, and where the last
            // move event was.
            private boolean touchMoved = false;
            private float downX = 0.0F;
            private float downY = 0.0F;
            private float lastX = 0.0F;
            private float lastY = 0.0F;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on down leaves the gesture to the movement method, so scrolling
                // still works.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.touchMoved = false;
                    this.downX = event.getX();
                    this.downY = event.getY();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The distance is measured to the last MOVE position. The threshold of 25 is 5
                    // pixels squared.
                    float deltaX = this.lastX - this.downX;
                    float deltaY = this.lastY - this.downY;
                    // A drag longer than 5px is not treated as a tap
                    if (this.touchMoved && deltaX * deltaX + deltaY * deltaY > 25.0F) {
                        return false;
                    } else {
                        // Converts the tap to a character offset. Only an offset inside the text
                        // that lands on a word character opens the dialog.
                        int i = PictureBookPageFragment.getTextView(self).getOffsetForPosition(event.getX(), event.getY());
                        if (i >= 0 && !TextUtils.isEmpty(PictureBookPageFragment.getTextView(self).getText()) && i < PictureBookPageFragment.getTextView(self).getText().length()) {
                            char c = PictureBookPageFragment.getTextView(self).getText().charAt(i);
                            if (!StringUtil.isWordChar(c)) {
                                return false;
                            } else {
                                // A show event is posted before the dialog opens and a dismiss
                                // event when it closes, so EventBus subscribers can follow the
                                // dialog's lifetime.
                                EventBus.getDefault().post(new Event(EventType.kEventShowDictionaryDlg));
                                DictionaryQueryResultDlg dlg = new DictionaryQueryResultDlg();
                                dlg.show(PictureBookPageFragment.this.getActivity(), PictureBookPageFragment.getWordAround(self, PictureBookPageFragment.getTextView(self).getText(), i).toString(), (v1) -> {
                                    EventBus.getDefault().post(new Event(EventType.kEventDismissDictionaryDlg));
                                });
                                return true;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        this.touchMoved = true;
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        return false;
                    }

                    // Any other action, such as a cancel, is consumed.
                    return true;
                }
            }
        });

        this.refreshContent();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshContent() {
        PageInterface activity = (PageInterface)this.getActivity();
        if (activity != null && this.pageText != null) {
            // Without book text the text view is hidden, and highlightWordScores below then does
            // nothing.
            if (!this.bookHasText) {
                this.pageText.setVisibility(View.GONE);
            } else {
                this.pageText.setText(this.page.getText());
            }

            // The image load runs on every refresh, even when the text is hidden.
            this.loadPageImage(this.page.getOriginUrl());
            this.highlightWordScores();
        }
    }
}
