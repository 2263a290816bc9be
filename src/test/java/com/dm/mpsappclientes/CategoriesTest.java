/*
 * Drives the category tree screen opened from Home and the image viewer reached from a category's
 * icon. Rows are read from the RecyclerView's visible children, so each assertion waits until the
 * titles on screen equal the expected list. Tests expand and collapse rows, search with accents
 * and word order, open a category's PDF or its catalogue, and zoom and share an image. Some tests
 * first change the server's data, before or after the screen loads, to reach a case such as an
 * accented name, an empty category or a missing image.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.ImageViewerActivity;
import com.dm.mpsappclientes.activity.MainActivity;
import com.dm.mpsappclientes.activity.sale.ListOfProductsActivity;
import com.dm.mpsappclientes.pojo.Category;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/** Jobs 8 and 9: the category tree (Home's categories button) and the image viewer. */
public class CategoriesTest extends AppTestCase {

    /**
     * The four top-level categories in server order, as the tree shows them when fully collapsed.
     */
    private static final String[] TREE = {"HERRAMIENTAS", "PLOMERIA", "PINTURAS", "ELECTRICIDAD"};

    /**
     * Fails unless the tree first shows exactly the four collapsed top-level rows.
     */
    private MainActivity openCategories() {
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        home.findViewById(R.id.btn_see_all_categories).performClick();
        MainActivity categories = follow(home, MainActivity.class);
        assertRows(categories, TREE);
        return categories;
    }

    /** The titles the list shows, once it shows these. */
    private static void assertRows(MainActivity categories, String... expected) {
        RecyclerView rv = categories.findViewById(R.id.rv_categories);
        List<String> want = Arrays.asList(expected);
        try {
            // settle only reports that it timed out, so the catch compares the lists again to show
            // the difference in the failure.
            settle(() -> titles(rv).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, titles(rv));
        }
    }

    /**
     * Reads only the rows that are laid out on screen, which is enough because the tree here is
     * short enough to fit on screen.
     */
    private static List<String> titles(RecyclerView rv) {
        return IntStream.range(0, rv.getChildCount()).mapToObj(i -> text(rv.getChildAt(i), R.id.text_title))
                .collect(Collectors.toList());
    }

    /** The row with that title, or the view with that id in it. */
    private static View row(MainActivity categories, String title, int id) {
        RecyclerView rv = categories.findViewById(R.id.rv_categories);
        int i = titles(rv).indexOf(title);
        if (i < 0) {
            throw new AssertionError("no row " + title);
        }
        // An id of 0 means the row itself, used to click the whole row; any other id finds that
        // view inside the row.
        return id == 0 ? rv.getChildAt(i) : rv.getChildAt(i).findViewById(id);
    }

    private static void search(MainActivity categories, String text) {
        ((EditText) categories.findViewById(R.id.ed_search)).setText(text);
        categories.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void expandSearchAndOpenACategoryCatalogue() {
        MainActivity categories = openCategories();

        // The arrow expands a parent in place: its two children are inserted right below it.
        row(categories, "PLOMERIA", R.id.iv_icon_arrow).performClick();
        assertRows(categories, "HERRAMIENTAS", "PLOMERIA", "TUBERIAS", "GRIFERIA", "PINTURAS", "ELECTRICIDAD");
        row(categories, "PLOMERIA", R.id.iv_icon_arrow).performClick();
        assertRows(categories, TREE);

        // The search text has an accent while the stored name has none, yet GRIFERIA is still
        // found, shown under its parent.
        search(categories, "grifería");
        assertRows(categories, "PLOMERIA", "GRIFERIA");
        // A parent found by the search reaches the catalogue with the server's classification.
        row(categories, "PLOMERIA", 0).performClick();
        // getNextStartedActivity removes the intent it returns, so the follow below sees only the
        // intent from the GRIFERIA click.
        Category parent = (Category) shadowOf(categories).getNextStartedActivity().getSerializableExtra("categoria");
        // The parent carries the server's classification code and description, "20" and
        // "PLOMERIA".
        assertEquals("20 PLOMERIA", parent.getClasificacion1() + " " + parent.getDescripcion_clasificacion1());
        row(categories, "GRIFERIA", 0).performClick();
        ListOfProductsActivity catalogue = follow(categories, ListOfProductsActivity.class);
        // The child's code, "20-2", reaches the catalogue, which then lists only that
        // subcategory's two products.
        assertEquals("20-2", ((Category) catalogue.getIntent().getSerializableExtra("categoria")).getCodigo());
        CatalogueTest.assertProducts(catalogue, "LLAVE DE LAVAMANOS CROMADA", "MEZCLADORA DE COCINA");
    }

    /** The filter keeps a name only when it holds every word, in any order, accents aside. */
    @Test
    public void searchMatchesEveryWordIgnoringAccents() {
        JsonArray tree = server.data().getAsJsonArray("categorias");
        // Renames the first subcategory of the second category to an accented form before the
        // screen loads it.
        tree.get(1).getAsJsonObject().getAsJsonArray("subcategorias").get(0).getAsJsonObject()
                .addProperty("descripcion", "TUBERÍAS");
        MainActivity categories = openCategories();

        search(categories, "tuberias");
        assertRows(categories, "PLOMERIA", "TUBERÍAS");
        // A subcategory's match shows its parent with that child only; a parent's shows all.
        search(categories, "ELÉCTR");
        assertRows(categories, "HERRAMIENTAS", "ELECTRICAS", "ELECTRICIDAD");
        // Both words sit inside the one name "ELECTRICAS", in reverse order, so only that child
        // and its parent show.
        search(categories, "ricas elec");
        assertRows(categories, "HERRAMIENTAS", "ELECTRICAS");
        // A parent's own match shows all its children, here both MANUALES and ELECTRICAS.
        search(categories, "herramientas");
        assertRows(categories, "HERRAMIENTAS", "MANUALES", "ELECTRICAS");
        // Each word must be in the same name: neither PLOMERIA nor TUBERÍAS holds both.
        search(categories, "plomeria tuberias");
        assertRows(categories);

        // Collapsing and expanding during a search keeps the filter.
        search(categories, "electr");
        assertRows(categories, "HERRAMIENTAS", "ELECTRICAS", "ELECTRICIDAD");
        // Collapsing HERRAMIENTAS hides its matched child but keeps ELECTRICIDAD, so the filter
        // still holds.
        row(categories, "HERRAMIENTAS", R.id.iv_icon_arrow).performClick();
        assertRows(categories, "HERRAMIENTAS", "ELECTRICIDAD");
        row(categories, "HERRAMIENTAS", R.id.iv_icon_arrow).performClick();
        assertRows(categories, "HERRAMIENTAS", "ELECTRICAS", "ELECTRICIDAD");
        // Deleting the text brings back the whole tree, collapsed.
        ((EditText) categories.findViewById(R.id.ed_search)).setText("");
        assertRows(categories, TREE);
    }

    @Test
    public void categoryPdfOpensThePdfTheServerServes() throws Exception {
        MainActivity categories = openCategories();
        // The PDF icon starts a view intent; openedPdf downloads its URL and extracts the text.
        row(categories, "PINTURAS", R.id.iv_icon_pdf).performClick();
        String text = openedPdf(categories);
        assertTrue(text, text.contains("PINTURA SATINADA MARFIL") && text.contains("BROCHA 3\""));

        // A category with no products: the server's message, and nothing opens.
        JsonArray products = server.data().getAsJsonArray("productos");
        // Iterates over a deep copy because removing from the array while looping over it would
        // break the loop.
        for (JsonElement p : products.deepCopy()) {
            // Removing every product whose clasificacion1 is "40" empties ELECTRICIDAD, the
            // category whose PDF icon is tapped next.
            if (p.getAsJsonObject().get("clasificacion1").getAsString().equals("40")) {
                products.remove(p);
            }
        }
        row(categories, "ELECTRICIDAD", R.id.iv_icon_pdf).performClick();
        // Waits for the toast, since the message arrives only after the request ends.
        settle(() -> "No hay productos en esta categoría".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(categories).getNextStartedActivity());
    }

    @Test
    public void imageViewerZoomsAndSharesTheImage() {
        // PLOMERIA has no image: its placeholder opens nothing, even on the row HERRAMIENTAS showed.
        server.data().getAsJsonArray("categorias").get(1).getAsJsonObject().addProperty("imagen", "");
        MainActivity categories = openCategories();
        search(categories, "grifería");
        assertRows(categories, "PLOMERIA", "GRIFERIA");
        // After the search, PLOMERIA sits in the first row, which in the full tree held
        // HERRAMIENTAS; the touch checks that a reused row does not keep the earlier image's
        // click.
        row(categories, "PLOMERIA", R.id.iv_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(shadowOf(categories).getNextStartedActivity());
        ((EditText) categories.findViewById(R.id.ed_search)).setText("");
        assertRows(categories, TREE);

        row(categories, "PINTURAS", R.id.iv_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ImageViewerActivity viewer = follow(categories, ImageViewerActivity.class);

        ImageView full = viewer.findViewById(R.id.iv_full_image);
        // Picasso hands its images over in batches, after a delay.
        settle(() -> !full.getImageMatrix().isIdentity());
        // Checks that the real image was loaded rather than the no_image placeholder.
        assertNotEquals(R.drawable.no_image, shadowOf(full.getDrawable()).getCreatedFromResId());
        // The fit scale is read once and used to check both the zoom in and the return.
        float fit = scale(full);
        tap(full);
        tap(full);
        // A double tap zooms to 2.5 times the fit scale, checked within 0.001; a second double tap
        // returns to fit.
        settle(() -> Math.abs(scale(full) - 2.5f * fit) < 1e-3);
        tap(full);
        tap(full);
        settle(() -> Math.abs(scale(full) - fit) < 1e-3);

        viewer.findViewById(R.id.btn_share).performClick();
        settle(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dm.mpsappclientes.provider", uri.getAuthority());
        // The shared URI's last path segment names a file in the viewer's cache directory; a
        // non-empty file means the image was written before sharing.
        File file = new File(viewer.getCacheDir(), uri.getLastPathSegment());
        assertTrue(file.length() > 0);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The matrix's X scale stands for the zoom, since it stays the same when only the image is
        // moved.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Down and up at the same time and point make one tap; two quick calls form the double tap the
     * viewer reacts to.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
