package cn.obvalia.talk.module.order.rating;

import java.util.HashSet;

/**
 * The single-class rating screen's favorite box: which lessons' screens have offered it (kept for
 * the app's run) and the favorite request. No file holds the request the screen made (it names
 * only the lesson), so requestFavorite sends nothing and reports a failure, which leaves the box
 * as it was.
 */
public class RatingManager {
    private static final RatingManager instance = new RatingManager();

    private final HashSet<Long> offered = new HashSet<>();

    public interface FavoriteCallback {
        void onSuccess(long classId, boolean isFavorite);

        void onFailure(long classId, boolean isFavorite, String errorMessage);
    }

    public static RatingManager getInstance() {
        return instance;
    }

    public boolean isFavorite(long lessonId) {
        return offered.contains(lessonId);
    }

    public void addFavorite(long lessonId) {
        offered.add(lessonId);
    }

    public void clearFavorite(long lessonId) {
        offered.remove(lessonId);
    }

    public void requestFavorite(long lessonId, FavoriteCallback callback) {
        callback.onFailure(lessonId, true, "");
    }
}
