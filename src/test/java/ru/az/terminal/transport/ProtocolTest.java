/*
 * Checks the protocol parts against literal XML under Robolectric, using Android's pull parser and
 * serializer. The helpers parse text into a part through a cursor on its root tag, or write a part
 * out to a string. The tests pin down the reading rules: attributes from tag, which defaults
 * apply, how padded or blank values are trimmed, and which items are dropped. They also pin down
 * the exact text a request envelope writes.
 */
package ru.az.terminal.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

/** The parsing and writing rules of the protocol parts that every server job rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** A cursor on the first element of the text, as Connection hands it to a part. */
    public static XmlCursor cursor(String xml) throws Exception {
        // The empty loop steps past the document start and any text until the first start tag, so
        // the cursor begins on the root element that buildPart expects.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        while (parser.next() != XmlPullParser.START_TAG) ;
        return new XmlCursor(parser);
    }

    /**
     * Builds a Form the same way a reply is read, through buildPart on a cursor at the root.
     */
    public static Form form(String xml) throws Exception {
        Form form = new Form();
        form.buildPart(cursor(xml));
        return form;
    }

    /**
     * Serializes a part to a string; startDocument is never called, so the result has no XML
     * declaration and begins with the part's own tag.
     */
    static String write(Part part) throws Exception {
        StringWriter out = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        part.writePart(new XmlSink(serializer));
        // The flush pushes the serializer's buffered output into the StringWriter; without it the
        // string could come back short.
        serializer.flush();
        return out.toString();
    }

    /**
     * Fails with the missing code as the message, so a lost control names itself in the test
     * report.
     */
    private static ControlData control(Form form, String code) {
        for (ControlData c : form.getControls()) if (c.getCode().equals(code)) return c;
        throw new AssertionError(code);
    }

    @Test
    public void formReadsItsTagsControlsAndActions() throws Exception {
        Form form = form("<form label='Склад'><tag><attr name='class' value='MenuForm'/><attr name='timer' value='x'/>"
                + "<attr name='onTimer' value='a'/><attr name='onTimer' value='b'/><attr name='sound' value='s.wav'/>"
                + "<attr name='exceptionhandler' code='7' actioncode='fix' showmessage='0'/>"
                + "<attr name='exceptionhandler' code='8' showmessage='yes'/></tag>"
                + "<parameters><metadata><PARAMS>"
                + "<A label='Поле' type='string'><tag><prop name='u2rows' value='5'/><prop name='rows' value='3'/>"
                + "<prop name='bartype' value='CODE39'/><prop name='barprefix' value='20'/><prop name='submit' value='go'></prop>"
                + "<prop name='readonly' value='TRUE'/><prop name='precision' value=' 3 '/><prop name='fontsize' value='big'/>"
                + "<attr name='hidden' value='true'></attr><attr name='class' value='number'/></tag></A>"
                + "<B label='' type='string'/></PARAMS></metadata>"
                + "<data><PARAMS><A value=' 12 '/><B value='   '/><C value='x'/></PARAMS></data></parameters>"
                + "<actions><action code='5' actioncode='go' name='Пуск'><tag><prop name='key' value='F1'/>"
                + "<attr name='closeform' value='false'/></tag><params><param name='A'/></params></action>"
                + "<action code='6' actioncode='bye' name='Выход'/></actions></form>");
        assertEquals("Склад", form.getLabel());
        assertEquals("MenuForm", form.getFormClass());
        // The tag carries no sync attribute, so this expects sync to be on by default.
        assertTrue(form.isSync());
        assertEquals(5000, form.getTimerInterval()); // a timer value that is no number keeps the default
        assertEquals(List.of("a", "b"), form.getTimerActions());
        assertEquals("s.wav", form.getSoundFile());
        // Each exceptionhandler attr is stored by its code; showmessage "0" must clear the flag
        // and "yes" set it, and an unknown code gives null.
        assertEquals("fix", form.getExceptionHandler("7").getActionCode());
        assertFalse(form.getExceptionHandler("7").isShowMessage());
        assertTrue(form.getExceptionHandler("8").isShowMessage());
        assertNull(form.getExceptionHandler("9"));

        ControlData a = control(form, "A");
        assertEquals("number", a.getType()); // the class attr replaces the type
        assertEquals(5, a.getRows()); // u2rows wins over rows in any order
        assertEquals("CODE39", a.getBarTypes().get(0));
        // Only the first entry is compared, so the list may hold more prefixes after "20".
        assertEquals(List.of("20"), a.getBarPrefixes().subList(0, 1));
        assertEquals("go", a.getSubmitCode());
        assertFalse(a.isReadOnly()); // only the exact value "true" sets a flag
        assertTrue(a.isHidden());
        // The value " 3 " with spaces must still read as 3, and a fontsize that is no number
        // ("big") must give 0.
        assertEquals(3, a.getPrecision());
        assertEquals(0, a.getFontSize());
        // The data value " 12 " is trimmed; B's value of only spaces must give null, not an empty
        // string.
        assertEquals("12", a.getData());
        assertNull(control(form, "B").getData());
        // C appears in data but not in metadata, so it makes no control: only A and B count.
        assertEquals(2, form.getControls().length);

        ActionData[] actions = form.getActions();
        assertEquals(2, actions.length);
        assertEquals(5, actions[0].getCode().longValue());
        assertEquals("F1", actions[0].getKey());
        // Action 5 has closeform false; action 6 has no tag and is expected to close the form by
        // default.
        assertFalse(actions[0].isCloseForm());
        assertEquals(List.of("A"), List.of(actions[0].getParams()));
        assertTrue(actions[1].isCloseForm());
        // An action without params gives an empty array, not null.
        assertEquals(0, actions[1].getParams().length);
    }

    @Test
    public void listLoadersReadTheSelectedIdAndTheItems() throws Exception {
        Form form = form("<form label=''><parameters><metadata><PARAMS><S type='struct'/><N type='listbox'/>"
                + "<K type='container'/><L type='containerlist'/><E type='struct'/></PARAMS></metadata><data><PARAMS>"
                + "<S><ID value='2'/><LIST><LIST><ID value='1'/><LABEL value='Один'/></LIST><LIST><ID value='2'/><LABEL value='Два'/></LIST><LIST><LABEL value='Три'/></LIST><LIST><ID value='4'/></LIST></LIST></S>"
                + "<N><LIST><LIST><LABEL value='x'/></LIST></LIST></N>"
                + "<K><ID value='9'/><LIST><LIST><ID value='9'/><LABEL value='K9'/><PLACE value='A-1'/><PLANCOUNT value='4'/>"
                + "<FIXEDCOUNT value='1'/><COLOR value='red'/><STATUS value='CONTAINER'/></LIST></LIST></K>"
                + "<L><LIST><LIST><ID value='t'/><CODE value='c'/><LABEL value='l'/><DESCRIPTION value='d'/><STATUS value='s'/>"
                + "<STYLE value='y'/></LIST><LIST><ID value='u'/></LIST></LIST></L><E><LIST/></E></PARAMS></data></parameters></form>");
        ControlData s = control(form, "S");
        // A struct's data is its ID child, here "2", the selected item.
        assertEquals("2", s.getData());
        assertEquals(3, s.getList().size()); // an item without a label is dropped
        assertEquals("1", s.getList().get(0).getKey());
        assertEquals("Два", s.getList().get(1).getValue());
        assertEquals("", s.getList().get(2).getKey()); // the item before it gives it no ID
        assertEquals("", control(form, "N").getList().get(0).getKey()); // an item without ID gets ""

        // Container items carry a ContainerData whose seven fields are read from the item's
        // children in this order.
        ContainerData k = (ContainerData) control(form, "K").getList().get(0).getValue();
        assertEquals("9", control(form, "K").getData());
        assertEquals(List.of("9", "K9", "A-1", "4", "1", "red", "CONTAINER"),
                List.of(k.getId(), k.getLabel(), k.getPlace(), k.getPlancount(), k.getFixedcount(), k.getColor(), k.getStatus()));

        ListViewData l = (ListViewData) control(form, "L").getList().get(0).getValue();
        assertEquals(List.of("t", "c", "l", "s", "y"), List.of(l.getId(), l.getCode(), l.getLabel(), l.getStatus(), l.getStyle()));
        // The second L item has only an ID, so fields it lacks, such as STYLE, stay null.
        assertNull(((ListViewData) control(form, "L").getList().get(1).getValue()).getStyle());
        // E's LIST has no items, which must give an empty list rather than null.
        assertTrue(control(form, "E").getList().isEmpty());
    }

    @Test
    public void requestEnvelopeWritesItsPartsInOrder() throws Exception {
        Envelope e = new Envelope();
        ResponsePart rp = new ResponsePart();
        MethodObject obj = new MethodObject();
        obj.setObjClassCode("DOC");
        obj.setObjCode(17);
        rp.setObject(obj);
        e.setPart("response", rp);
        MethodPart mp = new MethodPart();
        mp.setAction(12);
        mp.addObject(obj);
        e.setPart("method", mp);
        DataPart dp = new DataPart();
        // The four data controls check the write rules. A number " 5 " is written trimmed, a
        // struct's value goes into an ID child, and a null containerlist value still writes an
        // empty ID. A blank string writes an empty value.
        dp.addData(new ControlData("QTY", "", "number", " 5 ", null));
        dp.addData(new ControlData("CELL", "", "struct", "2", null));
        dp.addData(new ControlData("ROW", "", "containerlist", null, null));
        dp.addData(new ControlData("NOTE", "", "string", "  ", null));
        e.setPart("data", dp);
        // Of the nine session fields, the nulls are expected to be left out, so only ticket,
        // username, application and exec_url appear.
        e.setPart("session", new SessionPart("T1", "ivanov", null, "terminal", null, null, null, "http://h/exec", null));
        assertEquals("<envelope><response><object classcode=\"DOC\" code=\"17\" /></response>"
                + "<method action=\"12\"><objects><object classcode=\"DOC\" code=\"17\" /></objects></method>"
                + "<data><PARAMS><QTY value=\"5\" /><CELL><ID value=\"2\" /></CELL><ROW><ID value=\"\" /></ROW><NOTE value=\"\" /></PARAMS></data>"
                + "<session><ticket>T1</ticket><username>ivanov</username><application>terminal</application>"
                + "<exec_url>http://h/exec</exec_url></session></envelope>", write(e));
    }

    @Test
    public void replyEnvelopeReadsEveryPart() throws Exception {
        Envelope e = new Envelope();
        // The form after the closing envelope tag must not be read: the envelope is expected to
        // stop at its own end tag, so the form class below comes from the inner form.
        e.buildPart(cursor("<envelope><session><ticket>T9</ticket><username>u</username><exec_url>http://h/exec</exec_url>"
                + "<logoff_url>http://h/logoff</logoff_url></session><form label='F'><tag><attr name='class' value='ImageForm'/></tag></form>"
                + "<response><object class='3' classcode='DOC' state='1' statecode='NEW' code='17'/></response>"
                + "<exception><code> 7 </code><message>Занято</message><stack>at x</stack></exception></envelope>"
                + "<form label='after the envelope'/>"));
        SessionPart s = (SessionPart) e.getPart("session");
        assertEquals(List.of("T9", "u", "http://h/exec", "http://h/logoff"), List.of(s.getTicket(), s.getUsername(), s.getUrlExec(), s.getUrlLogoff()));
        // The reply has no password element, so the password stays null.
        assertNull(s.getPassword());
        assertEquals("ImageForm", ((Form) e.getPart("form")).getFormClass());
        MethodObject o = ((ResponsePart) e.getPart("response")).getObject();
        // The object's attributes map as class to objClass (3), classcode, code (17), state (1)
        // and statecode (NEW).
        assertEquals("DOC/17/1/NEW/3", o.getObjClassCode() + "/" + o.getObjCode() + "/" + o.getObjState() + "/" + o.getObjStateCode() + "/" + o.getObjClass());
        CommandProcessingException error = new CommandProcessingException((ExceptionPart) e.getPart("exception"));
        // The code " 7 " with spaces must still parse to 7 when the exception part is turned into
        // an error.
        assertEquals(7, error.getCode());
        assertEquals("Занято", error.getMessage());
        assertEquals("at x", error.getServerStack());

        ExceptionPart bad = new ExceptionPart();
        // A code that is no number is not swallowed: NumberFormatException leaves buildPart.
        assertThrows(NumberFormatException.class, () -> bad.buildPart(cursor("<exception><code>seven</code></exception>")));
        ExceptionPart empty = new ExceptionPart();
        // Empty code and message elements must report no error and give an empty message.
        empty.buildPart(cursor("<exception><code/><message/></exception>"));
        assertFalse(empty.haveError());
        assertEquals("", empty.getMessage());
    }
}
