package com.alvora.vec.Globals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * State and helpers shared by the screens: the signed-in user, the scanner's serial number, the
 * inspection being checked, preferences, and the VEC data file.
 */
public class MyGlobals {

    public static User user;
    public static String serialNumber = "";
    public static String report_id = "";

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void savePreferenceString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void savePreferenceBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String loadPreferenceString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static boolean loadPreferenceBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isValidEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The whole file as text, or "" when it can't be read.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turns a logRep XML into plain text: the id, then each section's title and each of its rows
     * with its cols. The text is written to Documents/VEC/vecdata.txt and returned.
     */
    public static String generateVecData(Context context, String xml, String id) {
        Document document = Jsoup.parse(xml, "", Parser.xmlParser());
        StringBuilder text = new StringBuilder(id).append('\n');
        for (Element section : document.select("section")) {
            text.append(section.select("title").text()).append('\n');
            for (Element row : section.select("row")) {
                text.append(String.join("\t", row.select("col").eachText())).append('\n');
            }
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "VEC");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "vecdata.txt"))) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
