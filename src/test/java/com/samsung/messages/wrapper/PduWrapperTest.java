/*
 * Sends a send request through the PDU composer and then the parser under Robolectric. It checks
 * that both recipients and a subject with non-ASCII characters come back unchanged.
 */
package com.samsung.messages.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.mms.pdu.CharacterSets;
import com.samsung.messages.wrapper.PduWrapper.EncodedStringValueWrapper;
import com.samsung.messages.wrapper.PduWrapper.GenericPduWrapper;
import com.samsung.messages.wrapper.PduWrapper.PduComposerWrapper;
import com.samsung.messages.wrapper.PduWrapper.PduParserWrapper;
import com.samsung.messages.wrapper.PduWrapper.SendReqWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PduWrapperTest {

    @Test
    public void sendReqSurvivesComposeAndParse() throws Exception {
        SendReqWrapper req = new SendReqWrapper();
        // Two recipients check that the To header keeps every address, in order.
        req.setTo(EncodedStringValueWrapper.encodeStrings(new String[] {"+15551230001", "+15551230002"}));
        // The subject holds non-ASCII letters in the UTF-8 charset, so a charset lost between
        // encoding and decoding would fail the last assertion.
        req.setSubject(new EncodedStringValueWrapper(CharacterSets.UTF_8, "Gr\u00fc\u00dfe"));

        byte[] pdu = new PduComposerWrapper(RuntimeEnvironment.getApplication(), req).make();
        GenericPduWrapper parsed = new PduParserWrapper(pdu).parse();

        // The parsed PDU must be a send request before its fields can be read through the cast.
        assertTrue(parsed instanceof SendReqWrapper);
        EncodedStringValueWrapper[] to = ((SendReqWrapper) parsed).getTo();
        assertEquals(2, to.length);
        assertEquals("+15551230001", to[0].getString());
        assertEquals("+15551230002", to[1].getString());
        assertEquals("Gr\u00fc\u00dfe", ((SendReqWrapper) parsed).getSubject().getString());
    }
}
