/*
 * Keeps one process-wide in-memory list of categories and tells registered listeners, on the main
 * thread, when a load finishes. A load runs on a background executor: it first tries the cached
 * JSON, then requests the channel URL. The shared loaded flag lets only the first result that
 * reaches setCategories through, so a non-empty cache wins over the network reply for that round.
 * A network reply that yields categories is still written back to the cache for later loads.
 * Listeners must be registered before a load completes to be told about it.
 */
package com.dalvavex.video.datamanager.category;

import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CategoryManager {
    private static final CategoryManager INSTANCE = new CategoryManager();

    private Set<CategoryQueryNotify> queryListeners = Collections.synchronizedSet(new HashSet<CategoryQueryNotify>());
    private List<CategoryInfo> categories = Collections.synchronizedList(new ArrayList<CategoryInfo>());
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public static CategoryManager getInstance() {
        return INSTANCE;
    }

    // asynchronously loading the categories
    public boolean loadCategories(boolean force) {
        // Forcing clears the list and the flag first, so the already-loaded shortcut below cannot
        // fire.
        if (force) {
            reset();
        }
        // Loaded but empty, as after a network error, falls through to a fresh load; the method
        // returns true on every path.
        if (isLoaded() && !categories.isEmpty()) {
            notifyQueryFinish();
            return true;
        }
        reset();
        loadAsync();
        return true;
    }

    protected void reset() {
        loaded.set(false);
        categories.clear();
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public List<CategoryInfo> getCategories() {
        return new ArrayList<>(categories);
    }

    public void addQueryListener(CategoryQueryNotify listener) {
        if (listener == null) {
            return;
        }
        queryListeners.add(listener);
    }

    public void removeQueryListener(CategoryQueryNotify listener) {
        queryListeners.remove(listener);
    }

    public void notifyQueryFinish() {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy so callbacks that add or remove listeners do not disturb
                // the loop.
                Set<CategoryQueryNotify> queryListeners = new HashSet<>(CategoryManager.this.queryListeners);
                for (final CategoryQueryNotify listener : queryListeners) {
                    if (listener == null) {
                        continue;
                    }
                    List<CategoryInfoBase> list = new ArrayList<>();
                    for (CategoryInfo info : getCategories()) {
                        list.add(info);
                    }
                    // isSucceed is true only when at least one category is held; each listener
                    // gets its own list copy.
                    listener.onCategoryQueryFinish(!list.isEmpty(), list);
                }
            }
        });
    }

    protected void loadAsync() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadFromCache();
                fetchFromNetwork();
            }
        });
    }

    protected void loadFromCache() {
        JSONObject jsonObject = CategoryCache.load();
        List<CategoryInfo> categories = CategoryParser.parseCategories(jsonObject);
        // An empty or unreadable cache leaves loaded false, so the network reply decides the
        // result.
        if (categories != null && !categories.isEmpty()) {
            setCategories(categories);
        }
    }

    protected String getRequestUrl() {
        return UrlBuilder.buildChannelUrl();
    }

    protected void fetchFromNetwork() {
        JsonRequest request = new JsonRequest(getRequestUrl(), hashCode(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                final List<CategoryInfo> categories = CategoryParser.parseCategories(result);
                // Ignored when the cache has already delivered; a null or empty parse still marks
                // the load done and notifies failure.
                setCategories(categories);

                if (categories != null && !categories.isEmpty()) {
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            CategoryCache.save(result);
                        }
                    });
                }
            }

            @Override
            public void onError(HttpError e) {
                // Has effect only when the cache gave nothing; listeners then get false with the
                // empty list left by reset.
                setCategories((List<CategoryInfo>) null);
            }
        });
        request.setShouldCache(true);
        HttpClient.addRequest(request, true);
    }

    protected void setCategories(List<CategoryInfo> newCategories) {
        // The first caller after a reset wins; later results in the same round are dropped.
        if (loaded.get()) {
            return;
        }
        loaded.set(true);
        // Null or empty input keeps the current list and still notifies listeners.
        if (newCategories != null && !newCategories.isEmpty()) {
            categories.clear();
            categories.addAll(newCategories);
        }
        notifyQueryFinish();
    }
}
