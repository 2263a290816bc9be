/*
 * Robolectric tests of the document history and account statement screens, run on a 411x914 dp
 * screen against the test server. Helpers find a tab's ViewPager2 page fragment, open the history
 * through its ActivityController so a test can destroy or recreate it, and find a list row by its
 * document number. The tests check tab contents, the client selector, the detail screen, and the
 * PDFs that openedPdf reads back as text. They also check what happens when the screen is left or
 * rotated while a request or a PDF download is still running, and which documents an unenrolled
 * user sees.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.user.AccountStatementActivity;
import com.dm.mpsappclientes.activity.user.DocumentHistoryActivity;
import com.dm.mpsappclientes.activity.user.DocumentHistoryDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Jobs 14 and 15: document history and account statement, with their PDFs. */
@Config(qualifiers = "w411dp-h914dp")
public class ReportsTest extends AppTestCase {

    /** The history tab's page (0 invoices, 1 orders), once made. */
    static View page(DocumentHistoryActivity history, int tab) {
        // FragmentStateAdapter tags each page fragment with "f" plus its item id. By default that
        // id equals the position, so tab 0 is "f0".
        Fragment page = history.getSupportFragmentManager().findFragmentByTag("f" + tab);
        // Until the page and its view exist, a new empty View is returned. findViewById on it
        // gives null and texts gives an empty list, so settle keeps polling instead of throwing.
        return page == null || page.getView() == null ? new View(history) : page.getView();
    }

    /** The history from Home's side menu, with its controller to leave it or turn the phone. */
    static ActivityController<DocumentHistoryActivity> openHistory(HomeActivity home) {
        // menuEntry only taps the side menu entry; it does not build the started activity. The
        // test builds it here so it can keep the controller.
        menuEntry(home, 3);
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Building from the intent Home started keeps its extras. setup runs create, start and
        // resume.
        return Robolectric.buildActivity(DocumentHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    static View row(View page, String number) {
        RecyclerView rv = page.findViewById(R.id.rv_documents);
        // Only attached children are searched, so the document must be laid out on screen to be
        // found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.txt_num_doc)).getText().toString().equals(number)) {
                return rv.getChildAt(i);
            }
        }
        // An AssertionError fails the test with the missing number in its message.
        throw new AssertionError(number + " not listed");
    }

    @Test
    public void historyTabsClientFilterDetailAndPdfs() throws IOException {
        DocumentHistoryActivity history = menu(signIn("ana@ejemplo.example", "clave123"), 3, DocumentHistoryActivity.class);
        // Invoices; the selector starts on the client of the latest one.
        settle(() -> texts(page(history, 0)).contains("FAC-00001060"));
        assertTrue(texts(history.getWindow().getDecorView()).containsAll(List.of("Facturas", "Pedidos",
                "FERRETERIA EL MARTILLO - SUCURSAL NORTE", "Monto total")));
        assertFalse(texts(page(history, 0)).contains("FAC-00001045"));
        ((Spinner) page(history, 0).findViewById(R.id.sp_client)).setSelection(1);
        settle(() -> texts(page(history, 0)).contains("FAC-00001021"));
        List<String> invoices = texts(page(history, 0));
        // invoices.toString() is the failure message, so a failure shows the whole text list.
        assertTrue(invoices.toString(), invoices.containsAll(List.of("FERRETERIA EL MARTILLO SRL", "RD$ 9,700.00",
                "FAC-00001045", "PENDIENTE", "RD$ 4,350.00", "PAGADA")) && !invoices.contains("FAC-00001060"));

        row(page(history, 0), "FAC-00001021").performClick();
        // follow builds the detail activity from the intent the row click started.
        View detail = follow(history, DocumentHistoryDetailActivity.class).getWindow().getDecorView();
        settle(() -> texts(detail).contains("MARTILLO DE UÑA 16 OZ"));
        assertTrue(texts(detail).toString(), texts(detail).containsAll(List.of("FAC-00001021", "RD$ 5,133.00",
                "2", "RD$ 900.00", "PINTURA ACRILICA BLANCA", "3", "RD$ 3,450.00")));

        // The row's own PDF button gives a one-document PDF. btn_pdf below instead prints the
        // current tab's list.
        row(page(history, 0), "FAC-00001021").findViewById(R.id.btn_pdf_document).performClick();
        String one = openedPdf(history);
        assertTrue(one, one.contains("FAC-00001021") && one.contains("MARTILLO DE UÑA 16 OZ"));

        // Orders tab, and its list as a PDF.
        ((ViewPager2) history.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        settle(() -> texts(page(history, 1)).contains("PED-00000310"));
        history.findViewById(R.id.btn_pdf).performClick();
        String list = openedPdf(history);
        // The orders list PDF must contain no invoice numbers, which shows it follows the current
        // tab.
        assertTrue(list, list.contains("PED-00000310") && !list.contains("FAC-"));
    }

    /** Leaving the history while its PDF downloads: no dialog stays behind, and no viewer opens later. */
    @Test
    public void leavingTheHistoryDropsItsPdfDownload() {
        ActivityController<DocumentHistoryActivity> controller = openHistory(signIn("ana@ejemplo.example", "clave123"));
        DocumentHistoryActivity history = controller.get();
        history.findViewById(R.id.btn_pdf).performClick();
        // Read right after the click, so this is the progress dialog for the list download.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The activity is destroyed before the download ends. settle then waits for all requests,
        // and a one-second idle of the main looper runs any delayed callbacks before the checks.
        controller.pause().stop().destroy();
        settle(AppTestCase::requestsDone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        // No PDF viewer intent may be started once the screen is gone.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    /** Leaving the history before the server answers, then before it fails: the app goes on. */
    @Test
    public void leavingTheHistoryBeforeItsAnswer() {
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        for (boolean fails : new boolean[]{false, true}) {
            // While the test holds the lock on the server's data, the request cannot be answered.
            // The answer, or on the second pass the failure, therefore arrives only after the
            // screen is destroyed.
            synchronized (server.data()) {
                ActivityController<DocumentHistoryActivity> history = openHistory(home);
                // This waits only for the page's list view, not for its data, so the request is
                // still pending under the lock.
                settle(() -> page(history.get(), 0).findViewById(R.id.rv_documents) != null);
                history.pause().stop().destroy();
                if (fails) {
                    // On the second pass the server stops inside the lock, so the pending request
                    // fails instead of being answered.
                    server.stop();
                }
            }
            // A one-second wall-clock wait lets the late answer or failure reach the destroyed
            // screen. The test passes as long as nothing throws.
            long end = System.currentTimeMillis() + 1000;
            settle(() -> System.currentTimeMillis() > end);
        }
    }

    /** Turning the phone while a document's PDF loads: the old dialog gets to 100 %, the history shows again. */
    @Test
    public void turningThePhoneWhileADocumentPdfLoads() {
        ActivityController<DocumentHistoryActivity> history = openHistory(signIn("ana@ejemplo.example", "clave123"));
        settle(() -> texts(page(history.get(), 0)).contains("FAC-00001060"));
        // Holding the lock keeps the PDF request from finishing before recreate, so the download
        // runs across the rotation.
        synchronized (server.data()) {
            row(page(history.get(), 0), "FAC-00001060").findViewById(R.id.btn_pdf_document).performClick();
            history.recreate();
        }
        // The latest dialog is the one the first activity showed. Its text reaching "100%" shows
        // the download completed after the rotation.
        settle(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("100%"));
        long end = System.currentTimeMillis() + 1000;
        // After one more second, the recreated activity's first page must list the invoice again.
        settle(() -> System.currentTimeMillis() > end && texts(page(history.get(), 0)).contains("FAC-00001060"));
    }

    @Test
    public void statementRowsClientTotalsAndPdf() throws IOException {
        AccountStatementActivity statement = menu(signIn("ana@ejemplo.example", "clave123"), 4, AccountStatementActivity.class);
        View screen = statement.getWindow().getDecorView();
        // Only invoices with a balance left (FAC-00001021 is paid), one client at a time.
        settle(() -> texts(screen).contains("FAC-00001045"));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("FERRETERIA EL MARTILLO SRL", "Balance",
                "RD$ 6,313.00", "RD$ 4,313.00")) && !texts(screen).contains("FAC-00001060") && !texts(screen).contains("FAC-00001021"));
        ((Spinner) statement.findViewById(R.id.sp_client)).setSelection(1);
        // Choosing client 1 shows the other client's unpaid invoice and its balance.
        settle(() -> texts(screen).containsAll(List.of("FAC-00001060", "RD$ 2,430.80")));

        statement.findViewById(R.id.btn_pdf).performClick();
        String pdf = openedPdf(statement);
        // The statement PDF holds the invoices of both clients, although the screen shows one
        // client at a time.
        assertTrue(pdf, pdf.contains("FAC-00001045") && pdf.contains("FAC-00001060"));
    }

    @Test
    public void unenrolledUsersDocumentsGoByTheirCode() {
        // Luis is not enrolled: his documents are those of code C16.
        HomeActivity home = signIn("luis@ejemplo.example", "luis2024");
        DocumentHistoryActivity history = menu(home, 3, DocumentHistoryActivity.class);
        settle(() -> texts(page(history, 0)).contains("FAC-00001050"));
        // getChildCount counts attached rows, so exactly one invoice is listed for this code.
        assertEquals(1, ((RecyclerView) page(history, 0).findViewById(R.id.rv_documents)).getChildCount());
        View statement = menu(home, 4, AccountStatementActivity.class).getWindow().getDecorView();
        settle(() -> texts(statement).containsAll(List.of("FAC-00001050", "LUIS GOMEZ", "RD$ 1,076.00")));

        // Maria has none: the history says so, and the statement PDF shows the server's answer.
        home = signIn("maria@ejemplo.example", "maria789");
        DocumentHistoryActivity none = menu(home, 3, DocumentHistoryActivity.class);
        settle(() -> texts(page(none, 0)).contains("No hay documentos"));
        AccountStatementActivity empty = menu(home, 4, AccountStatementActivity.class);
        empty.findViewById(R.id.btn_pdf).performClick();
        // For a user with no documents, the server's message comes back as a toast and no viewer
        // is started.
        settle(() -> "No hay documentos pendientes".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
