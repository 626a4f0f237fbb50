package com.alvora.vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.ListView;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.stubs.VecScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmogCheckTest {

    static final String VIN = "<section><title>VIN</title><rowh><col>VIN</col><col>Model Year</col></rowh><row><col>3N1EB31S5FK000101</col><col>2015</col></row></section>";
    static final String CODES = "<section><title>Permanent Codes:0</title></section><section><title>Pending Codes:0</title></section>";
    static final String FREEZE = "<section><title>Freeze Frame:0</title></section>";

    static String monitors(String catalyst) {
        String rows = "";
        for (String name : new String[]{"MISFIRE", "FUEL SYSTEM", "COMPONENT", "OXYGEN SENSOR"}) {
            rows += "<row><col>" + name + "</col><col>COMPLETA</col></row>";
        }
        return "<section><title>MONITORES</title>" + rows + "<row><col>CATALYST</col><col>" + catalyst + "</col></row></section>";
    }

    static String logRep(String... sections) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><logRep>" + String.join("", sections) + "</logRep>";
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.signIn();
    }

    static SmogReportsActivity openList() {
        SmogReportsActivity list = Robolectric.buildActivity(SmogReportsActivity.class).setup().get();
        TestSupport.waitFor(() -> list.listView.getAdapter() != null);
        return list;
    }

    static ExtractSendActivity openWithLog(String log, String reportId) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VEC");
        folder.mkdirs();
        Files.write(new File(folder, "vec_log.xml").toPath(), log.getBytes(StandardCharsets.UTF_8));
        MyGlobals.report_id = reportId;
        return Robolectric.buildActivity(ExtractSendActivity.class).setup().get();
    }

    @Test
    public void aScannedInspectionIsSentAndThenListedAsApproved() {
        SmogReportsActivity list = openList();
        int pending = TestSupport.row(list.reportsAdapter, "101");
        assertFalse(list.reportsAdapter.getItem(pending).ready);
        shadowOf(list.listView).performItemClick(pending);
        Intent connect = shadowOf(list).getNextStartedActivity();
        assertEquals("101", connect.getStringExtra("id"));

        VecScanner scanner = new VecScanner("00:11:22:33:44:55");
        ConnectBTActivity bluetooth = Robolectric.buildActivity(ConnectBTActivity.class, connect).setup().get();
        scanner.advertise();
        ListView devices = (ListView) bluetooth.findViewById(R.id.listDevices);
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(0);
        assertEquals("34455", MyGlobals.serialNumber);
        scanner.send(logRep(VIN, monitors("COMPLETA"), CODES, FREEZE));
        assertTrue(bluetooth.isFinishing());
        Intent extract = shadowOf(bluetooth).getNextStartedActivity();
        assertTrue(MyGlobals.readFile(new File(Environment.getExternalStorageDirectory(), "VEC/vec_log.xml")).endsWith("</logRep>"));
        assertTrue(MyGlobals.readFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "VEC/vecdata.txt")).startsWith("101\nVIN\n"));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(19.43);
        location.setLongitude(-99.13);
        shadowOf((LocationManager) bluetooth.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ExtractSendActivity send = Robolectric.buildActivity(ExtractSendActivity.class, extract).setup().get();
        assertEquals(-99.13, ExtractSendActivity.LONGITUD, 0);
        send.reportFragment.freezeFrameCheckBox.setChecked(false);
        send.reportFragment.continueButton.performClick();
        assertFalse(send.reportSenderFragment.reportContent.reportXmlText.contains("Freeze Frame"));
        send.reportSenderFragment.sendButton.performClick();
        TestSupport.waitFor(() -> TestSupport.started(send, FinishActivity.class));
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
        finish.findViewById(R.id.btnHome).performClick();
        assertTrue(TestSupport.started(finish, MainActivity.class));

        SmogReportsActivity after = openList();
        assertTrue(after.reportsAdapter.getItem(TestSupport.row(after.reportsAdapter, "101")).ready);
    }

    @Test
    public void withoutPermissionsTheScannerScreenAsksForThem() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectBTActivity bluetooth = Robolectric.buildActivity(ConnectBTActivity.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(bluetooth).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void sectionsFoundInTheLogAreOfferedAndUncheckedOnesCut() throws Exception {
        ExtractSendActivity send = openWithLog(logRep(VIN, "<section><title>MONITOR STATUS</title></section>",
                "<section><title>Permanent Codes:1</title><row><col>P0420</col></row></section>",
                "<section><title>Live Data</title></section>"), "101");
        ReportFragment report = send.reportFragment;
        assertTrue(report.monitorsCheckBox.isChecked() && report.troubleCodesCheckBox.isChecked() && report.liveDataCheckBox.isChecked());
        assertFalse(report.freezeFrameCheckBox.isChecked() || report.freezeFrameCheckBox.isEnabled());

        report.allCheckBox.setChecked(true);
        assertFalse(report.freezeFrameCheckBox.isChecked());
        report.allCheckBox.setChecked(false);
        ReportContent content = report.getReportContent();
        assertEquals(logRep(VIN), content.reportXmlText);
        assertFalse(content.clientInformation || content.diagnosticResults);
    }

    @Test
    public void anIncompleteMonitorFailsTheResultAndAMissingOneDoesNot() throws Exception {
        String noOxygenRow = monitors("INCOMPLETA").replace("<row><col>OXYGEN SENSOR</col><col>COMPLETA</col></row>", "");
        ExtractSendActivity send = openWithLog(logRep(VIN, noOxygenRow), "104");
        send.reportSenderFragment.sendButton.performClick();
        TestSupport.waitFor(() -> TestSupport.started(send, FinishActivity.class));
        assertEquals("ignicion=1, combustible=1, componentes_integrales=1, catalizador=0, oxigeno=0, resultado_final=0, VIN=3N1EB31S5FK000101",
                ShadowLog.getLogsForTag("DATA").get(0).msg);
    }

    @Test
    public void anErrorReplyShowsTheServersMessage() throws Exception {
        ExtractSendActivity send = openWithLog(logRep(VIN, monitors("COMPLETA")), "999");
        send.reportSenderFragment.sendButton.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("error: La inspección 999 no existe.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    @Test
    public void anApprovedInspectionOnlyShowsItsMessage() {
        SmogReportsActivity list = openList();
        shadowOf(list.listView).performItemClick(TestSupport.row(list.reportsAdapter, "102"));
        assertEquals("Esta inspeccion ya ha pasado la prueba", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }
}
