/*
 * Static helpers shared across the app: a connectivity check and a no-DNS failure test, parsing of
 * typed quantities into a bounded int, MD5 hex digests, money formatting with a quotation fallback
 * for zero prices, document sequence generation, opening PDFs with a store fallback, and company
 * theme colors with defaults. Several helpers read the single stored CompanyModel row, so their
 * results depend on that row being saved. Without it, the color helpers return defaults and
 * cleanNumberInt skips the currency step, but getNextSecuence fails.
 */
package com.dm.mpsappclientes.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.CurrentUser;

import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Tools {

    /**
     * These colors are used when the company row is missing, its color is blank, or
     * Color.parseColor rejects the stored text.
     */
    private static final String DEFAULT_COLOR_BACKGROUND = "#009adc";
    private static final String DEFAULT_COLOR_TEXT = "#ffffff";

    /** Cantidad maxima admitida al limpiar un numero. */
    private static final int MAX_QUANTITY = 999999;

    /**
     * Returns true only when a context is given and an active network advertises internet
     * capability; this does not show that the server itself answers.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * True si alguna causa del fallo es un UnknownHostException (sin DNS / offline).
     */
    public static boolean isNoConnectivityFailure(Throwable throwable) {
        Throwable t = throwable;
        while (t != null) {
            if (t instanceof UnknownHostException) return true;
            t = t.getCause();
        }
        return false;
    }

    /**
     * Strips "$" and ",", then the company currency text, and parses what is left, keeping the
     * result within 0..MAX_QUANTITY. For example, "$1,250" gives 1250, "-5" gives 0, "1500000"
     * gives 999999, "12.50" gives 0 and blank or null gives 0.
     */
    public static int cleanNumberInt(String value) {
        if (value == null || value.trim().isEmpty()) return 0;
        String cleaned = value.trim()
                .replace("$", "")
                .replace(",", "");
        if (cleaned.isEmpty()) return 0;
        try {
            if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getMoneda_venta_cliente() != null) {
                // The currency text has "$" and "," removed first because those were already
                // stripped from the value; with currency "RD$", the input "RD$300" becomes "RD300"
                // and then "300".
                cleaned = cleaned.replace(CompanyModel.getCompany().getMoneda_venta_cliente().replace("$", "").replace(",", ""), "");
            }

            if (cleaned.trim().isEmpty()) return 0;

            int parsed = Integer.parseInt(cleaned.trim());
            if (parsed < 0) return 0;
            if (parsed > MAX_QUANTITY) return MAX_QUANTITY;
            return parsed;
        } catch (NumberFormatException e) {
            // Valor numerico fuera de rango o invalido: se clampa si solo tiene digitos.
            if (cleaned.matches("\\d+")) return MAX_QUANTITY;
            return 0;
        }
    }

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes; a null argument
	 * throws on getBytes.
	 */
	public static String md5(final String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);

		// Masking with 0xFF turns the signed byte into 0..255, so negative bytes don't produce
		// "ffffff"-prefixed hex.
		for (byte b : hash) {
			// toHexString drops the leading zero, so byte 0x0a would give "a" without this
			// padding; with it the result is "0a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

    /**
     * Formats in US currency style, then swaps "$" for the symbol plus a space, e.g. 1234.5 with
     * decimals 2 and "RD$" becomes "RD$ 1,234.50". Decimals only raise the minimum; a value above
     * the default 2 also raises the maximum, and 0 or less keeps the currency default.
     */
    public static String formatMoney(double number, int decimals, String simbol) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        if (decimals > 0)
            format.setMinimumFractionDigits(decimals);
        return format.format(number).replace("$", simbol+ " ");
    }

    public static boolean isZeroPrice(double numericPrice) {
        // The comparison is exact, so 0.001 is treated as a real price and is formatted.
        return numericPrice == 0.0;
    }

    public static String formatPriceOrQuotation(double numericPrice, int decimals, String simbol, String quotationText) {
        if (isZeroPrice(numericPrice)) {
            // A zero price returns the caller's quotation text as given, without any formatting.
            return quotationText;
        }
        return formatMoney(numericPrice, decimals, simbol);
    }

    /**
     * Company prefix, user code, "-", then a zero-padded day-month-year-hour-minute-second stamp
     * with 24-hour hours; two calls in the same second return the same value.
     */
    public static String getNextSecuence() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
        String seq =  simpleDateFormat.format(calendar.getTime());
        // Requires a stored company row, because getCompany returns null otherwise. The year has
        // two digits and the hour runs from 00 to 23.
        return CompanyModel.getCompany().getPrefijo_documento() + CurrentUser.getCodigo() +"-" +seq;
    }

    public static void openPdf(Context context, String url){
       Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
       Uri pdfUri = Uri.parse(url);

        // Both branches set the PDF data and type; from Android N on, the viewer is also kept out
        // of history and given read permission on the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pdfIntent.setDataAndType(pdfUri, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            pdfIntent.setDataAndType(pdfUri, "application/pdf");
        }
        // Catching Throwable covers ActivityNotFoundException when no app handles PDFs; the user
        // then sees a toast and is sent to the store.
        try {
            context.startActivity(pdfIntent);
        } catch (Throwable t) {
            Toast.makeText(context,"No se encontro ninguna app de Pdf instalada en su dispositivo, favor instalar alguna.",
                    Toast.LENGTH_LONG).show();
            t.printStackTrace();
            attemptInstallPdfViewer(context);

        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity handles that scheme.
     */
    private static void attemptInstallPdfViewer(Context context){
        try {
            Intent adobeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
            context.startActivity(adobeIntent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Intent adobeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"));
            context.startActivity(adobeIntent);
        }
    }



    public static void showError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Obtiene el color de fondo de la compañía desde la base de datos
     * @return Color en formato entero (Color.parseColor)
     */
    public static int getCompanyBackgroundColor() {
        CompanyModel company = CompanyModel.getCompany();
        String colorStr = null;
        if (company != null && company.getColor_background() != null && !company.getColor_background().trim().isEmpty()) {
            colorStr = company.getColor_background();
        }
        if (colorStr == null || colorStr.trim().isEmpty()) {
            colorStr = DEFAULT_COLOR_BACKGROUND;
        }
        try {
            return Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(DEFAULT_COLOR_BACKGROUND);
        }
    }

    /**
     * Obtiene el color de texto de la compañía desde la base de datos
     * @return Color en formato entero (Color.parseColor)
     */
    public static int getCompanyTextColor() {
        CompanyModel company = CompanyModel.getCompany();
        String colorStr = null;
        if (company != null && company.getColor_texto() != null && !company.getColor_texto().trim().isEmpty()) {
            colorStr = company.getColor_texto();
        }
        if (colorStr == null || colorStr.trim().isEmpty()) {
            colorStr = DEFAULT_COLOR_TEXT;
        }
        try {
            return Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(DEFAULT_COLOR_TEXT);
        }
    }
}
