/*
 * Finds child views of a root view, by numeric id or by an id name that reflection resolves on a
 * generated R inner class. Name lookup turns both names into ints. It then searches inside the
 * parent view when that one is found, and otherwise searches the whole root.
 */
package tv.danmaku.ijk.media.support.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.Logger2;

import java.lang.reflect.Field;

public class ViewFinder
{
    private static final String TAG = "ViewFinder";
    private View view;

    public ViewFinder(View view)
    {
        this.view = view;
    }

    public View findViewById(int id)
    {
        return view.findViewById(id);
    }

    public View findViewById(int id, int pid)
    {
        View pView = null;
        // An id of zero or less skips the parent lookup, and a parent that isn't found also falls
        // back to the root view.
        if (pid > 0) {
            pView = findViewById(pid);
        }
        if (pView != null) {
            return pView.findViewById(id);
        }
        return findViewById(id);
    }

    public View findViewByName(String idString, String pIdString)
    {
        int idValue = getResourceIdByName(view.getContext(), "id", idString);
        int pIdValue = !TextUtils.isEmpty(pIdString) ? getResourceIdByName(view.getContext(), "id", pIdString) : 0;
        View destView = findViewById(idValue, pIdValue);
        return destView;
    }

    public static int getResourceIdByName(Context context, String name) {
        return getResourceIdByName(context, "id", name);
    }

    /**
     * Returns 0 for a null context or an unreadable class or field, so an unknown name becomes id
     * 0.
     */
    private static int getResourceIdByName(Context context, String className, String name) {
        if (context == null) {
            return 0;
        }
        int id = 0;
        try {
            Class r = Class.forName("com.dalvavex.video.R$" + className);
            if (r != null) {
                Field field = r.getField(name);
                id = field.getInt(r);
            }
        } catch (Exception e) {
            Logger2.log("ViewFinder", "class= " + className + " field= " + name + " e= " + e.getMessage());
        }
        return id;
    }
}
