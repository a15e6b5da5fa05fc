/*
 * Checks the rules under the input jobs at unit level: which bar codes a text control takes, how a
 * panel spreads one code over its controls, RefNumber parsing and formatting, the decimal input
 * filter, the settings draft copy and the toolbar button grid. Most tests build components
 * directly on the application context. Only the panel test needs a logged-in activity and the
 * server stub.
 */
package ru.az.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import ru.az.barcode.BarCodeData;
import ru.az.barcode.BarCodeType;
import ru.az.controls.DecimalDigitsInputFilter;
import ru.az.controls.NumberBox;
import ru.az.controls.RefNumber;
import ru.az.controls.ToolbarBtn;
import ru.az.controls.ToolbarBtnCollection;
import ru.az.terminal.container.TextControl;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.Form;

/** The rules under the input jobs: bar codes, numbers, the settings draft and the toolbar grid. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a string control named F that takes CODE128 plus the given prefixes. The codes from
     * code() have type ANY and are still taken, so these cases exercise prefixes and text only.
     */
    private TextControl field(String... prefixes) {
        ControlData cd = new ControlData("F", "", "string", null, null);
        cd.addBarType("CODE128");
        for (String p : prefixes) cd.addBarPrefix(p);
        return new TextControl(context, cd);
    }

    private static BarCodeData code(String text) {
        return new BarCodeData(text, BarCodeType.ANY);
    }

    @Test
    public void controlTakesACodeByItsBarTypesAndPrefixes() {
        TextControl plain = field();
        // The group separator is shown as "<GS>", and "READ_FAIL" is refused.
        assertTrue(plain.setBarCode(code("A\u001dB")));
        assertEquals("A<GS>B", plain.getValue());
        assertFalse(plain.setBarCode(code("READ_FAIL")));

        // A matching prefix is cut off ("02ABC" becomes "ABC"). A code whose prefix matches none
        // is refused and leaves the earlier value in place.
        TextControl prefixed = field("01", "02");
        assertTrue(prefixed.setBarCode(code("02ABC")));
        assertEquals("ABC", prefixed.getValue());
        assertFalse(prefixed.setBarCode(code("03ABC")));
        assertEquals("ABC", prefixed.getValue());

        // A control declared without any bar type takes no code at all.
        assertFalse(new TextControl(context, new ControlData("N", "", "string", null, null)).setBarCode(code("X")));
    }

    @Test
    public void panelHandsACodeToTheControlsInFormOrderAndSubmitsOnce() throws Exception {
        MainActivity activity = Terminal.mainMenu();
        Form form = ru.az.terminal.transport.ProtocolTest.form("<form label='Сканы'><parameters><metadata><PARAMS>"
                + "<R type='string'><tag><prop name='bartype' value='ANY'/><prop name='readonly' value='true'/><prop name='submit' value='r'/></tag></R>"
                + "<P type='string'><tag><prop name='bartype' value='ANY'/></tag></P>"
                + "<X type='string'><tag><prop name='bartype' value='ANY'/><prop name='readonly' value='true'/>"
                + "<prop name='exceptbarcode' value='true'/><prop name='submit' value='x'/></tag></X>"
                + "<Z type='string'><tag><prop name='bartype' value='ANY'/><prop name='submit' value='z'/></tag></Z>"
                + "</PARAMS></metadata></parameters><actions><action code='77' actioncode='x' name='x'/>"
                + "<action code='78' actioncode='z' name='z'/></actions></form>");
        // All four controls take ANY. R is read-only and stays empty. P takes the code without
        // submitting. X is read-only but has exceptbarcode, so it takes the code and submits
        // action x (code 77). Z stays empty, so the code is handed on only until the first submit,
        // and exactly one request goes out.
        activity.setForm(form, null, false);
        Screen.settle();
        BasePanel panel = activity.getCurrentPanel();
        int requests = Terminal.stub().log().size();
        panel.setBarCode(code("4600"));
        Screen.settle();
        assertEquals("", panel.getControl("R").getValue());
        assertEquals("4600", panel.getControl("P").getValue());
        assertEquals("4600", panel.getControl("X").getValue());
        assertEquals("", panel.getControl("Z").getValue());
        List<String> log = Terminal.stub().log();
        assertEquals(List.of("exec 77"), log.subList(requests, log.size()));
        assertEquals("Неизвестное действие 77", Screen.alert());
    }

    @Test
    public void refNumberParsesAndFormatsByTheGivenSymbols() {
        // Invariant parsing trims blanks, takes comma grouping and a dot decimal, and accepts a
        // leading dot. "5.00" comes back with scale 0 while "-1,234.50" keeps scale 2, as
        // BigDecimal equals compares scale.
        assertEquals(new BigDecimal("-1234.50"), RefNumber.parseInvariant(" -1,234.50 ").getValue());
        assertEquals(new BigDecimal("0.5"), RefNumber.parseInvariant(".5").getValue());
        assertEquals(0, RefNumber.parseInvariant("5.00").getValue().scale());
        // A trailing point, two points, a doubled or leading comma, letters, a lone minus or
        // blanks all give null.
        for (String bad : new String[]{"12.", "1.2.3", "1,,2", ",12", "12a", "-", "   "})
            assertNull(bad, RefNumber.parseInvariant(bad));
        DecimalFormatSymbols comma = DecimalFormatSymbols.getInstance(Locale.ROOT);
        comma.setDecimalSeparator(',');
        comma.setGroupingSeparator(' ');
        // With a space for grouping and a comma for decimals, "1 234,5" parses to 1234.5, while
        // "1.5" is refused.
        RefNumber ru = RefNumber.parse("1 234,5", comma);
        assertEquals(new BigDecimal("1234.5"), ru.getValue());
        assertNull(RefNumber.parse("1.5", comma));
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        assertEquals("1,234.50", ru.toString("#,##0.00", symbols));
        // The "0." pattern prints no trailing point, and "0.##" rounds 2.345 to 2.34 under
        // DecimalFormat's default HALF_EVEN rounding.
        assertEquals("1234", new RefNumber(new BigDecimal("1234.0")).toString("0.", symbols));
        assertEquals("2.34", new RefNumber(new BigDecimal("2.345")).toString("0.##", symbols));
        assertEquals("-0.5", new RefNumber(new BigDecimal("-0.5")).toStringInvariant());
    }

    @Test
    public void numberFilterKeepsDigitsWithinPrecisionAndScale() {
        NumberBox box = new NumberBox(context);
        box.setPrecision(2);
        box.setMaxScale(6);
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(context, box);
        box.requestFocus(); // the user types into the focused box
        // An InputFilter result replaces the typed text, and "" rejects it. A comma typed after
        // "12" comes back as ".", a fifth whole digit after "1234" and a third decimal after
        // "1.23" are dropped, and "-1" passes only once negatives are allowed.
        assertEquals("1234.56", filter.filter("1234.56", 0, 7, new SpannedString(""), 0, 0).toString());
        assertEquals(".", filter.filter(",", 0, 1, new SpannedString("12"), 2, 2).toString());
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("1234"), 4, 4).toString());
        assertEquals("", filter.filter("3", 0, 1, new SpannedString("1.23"), 4, 4).toString());
        assertEquals("", filter.filter("-1", 0, 2, new SpannedString(""), 0, 0).toString());
        box.setAllowNegative(true);
        assertEquals("-1", filter.filter("-1", 0, 2, new SpannedString(""), 0, 0).toString());
        // Precision 0 refuses the decimal point, and a disabled box refuses every character.
        box.setPrecision(0);
        assertEquals("", filter.filter(".", 0, 1, new SpannedString("1"), 1, 1).toString());
        box.setEnabled(false);
        assertEquals("", filter.filter("1", 0, 1, new SpannedString(""), 0, 0).toString());
    }

    @Test
    public void settingsDraftCopiesOnlyItsKeysBothWays() {
        SharedPreferences live = SettingsDraft.live(context);
        SharedPreferences draft = context.getSharedPreferences(SettingsDraft.NAME, Context.MODE_PRIVATE);
        live.edit().putString("Name", "Склад").putBoolean("BlueTooth", true).putString("UserName", "ivanov").commit();
        draft.edit().putString("LoginString", "old").putString("Other", "x").commit();
        // resetFromLive copies Name and BlueTooth from live. LoginString, absent from live, is
        // removed from the draft. UserName is not copied, and the foreign key Other is gone as
        // well.
        SettingsDraft.resetFromLive(context);
        assertEquals("Склад", draft.getString("Name", null));
        assertTrue(draft.getBoolean("BlueTooth", false));
        assertFalse(draft.contains("LoginString"));
        assertFalse(draft.contains("UserName"));
        assertFalse(draft.contains("Other"));

        draft.edit().putString("Name", "Склад 2").remove("BlueTooth").putString("UserName", "petrova").commit();
        // commitToLive writes Name back, but it does not remove BlueTooth from live even though
        // the draft lacks it, and it never touches UserName.
        SettingsDraft.commitToLive(context);
        assertEquals("Склад 2", live.getString("Name", null));
        assertTrue(live.getBoolean("BlueTooth", false));
        assertEquals("ivanov", live.getString("UserName", null));
    }

    @Test
    public void toolbarButtonsFillRowsOfThree() {
        // An empty collection reports -1 as its highest row. add returns the button's index, and
        // button i lands at row i / 3 and column i % 3, so five buttons fill row 0 and two places
        // in row 1.
        ToolbarBtnCollection buttons = new ToolbarBtnCollection();
        assertEquals(-1, buttons.getMaxRowIndex());
        StringBuilder grid = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            ToolbarBtn b = new ToolbarBtn(context);
            assertEquals(i, buttons.add(b));
            grid.append(b.getButtonID()).append(':').append(b.getRowIndex()).append(b.getColIndex()).append(' ');
        }
        assertEquals("0:00 1:01 2:02 3:10 4:11 ", grid.toString());
        assertEquals(1, buttons.getMaxRowIndex());
    }
}
