/*
 * Wraps the MMS PDU library behind thin nested classes, each of which holds one library object and
 * forwards calls to it. The library objects covered are PDUs, encoded strings, bodies, parts, the
 * parser, the composer, the persister, the cache, character sets and quoted-printable decoding.
 * Every typed PDU wrapper keeps its PDU in the mGenericPdu field inherited from GenericPduWrapper
 * and casts it back to the concrete class in each accessor. Incoming PDUs enter through
 * PduParserWrapper.parse from raw bytes or PduPersisterWrapper.load from storage, and both pick
 * the wrapper class from the PDU's message type. Outgoing PDUs are built through wrappers such as
 * SendReqWrapper, then turned into bytes by PduComposerWrapper or saved by PduPersisterWrapper.
 * Several calls are made by method name and parameter types through MethodReflector instead of
 * directly, and the parser constructor is chosen by reflection.
 */
package com.samsung.messages.wrapper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.google.android.mms.pdu.AcknowledgeInd;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.DeliveryInd;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.NotifyRespInd;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.QuotedPrintable;
import com.google.android.mms.pdu.ReadOrigInd;
import com.google.android.mms.pdu.ReadRecInd;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendConf;
import com.google.android.mms.pdu.SendReq;
import com.google.android.mms.util.PduCache;
import com.sec.android.app.safetyassurance.reflector.MethodReflector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class PduWrapper {
    private static final String TAG = "Mms/PduWrapper";

    /**
     * Base of all typed PDU wrappers. Subclass constructors assign mGenericPdu directly, and any
     * constructor that assigns nothing leaves it null, so every accessor here then throws
     * NullPointerException.
     */
    public static class GenericPduWrapper {
        protected GenericPdu mGenericPdu;

        public GenericPduWrapper() {
        }

        /**
         * Casts to GenericPdu, so a non-PDU argument throws ClassCastException here, while null is
         * accepted and leaves the field null.
         */
        public GenericPduWrapper(Object o) {
            mGenericPdu = (GenericPdu) o;
        }

        public int getMessageType() {
            return mGenericPdu.getMessageType();
        }

        /**
         * Returns null rather than an empty wrapper when the PDU has no From value; otherwise it
         * returns a new wrapper around the object getFrom returned. getFrom is called twice: once
         * for the test and once for the value.
         */
        public EncodedStringValueWrapper getFrom() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (mGenericPdu.getFrom() != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(mGenericPdu.getFrom());
            }
            return encodedStringValueWrapper;
        }

        /**
         * A null argument throws NullPointerException from getInnerEncodedStringValue before the
         * PDU is touched.
         */
        public void setFrom(EncodedStringValueWrapper value) {
            mGenericPdu.setFrom(value.getInnerEncodedStringValue());
        }

        public void setMessageType(int MessageType) throws Exception {
            mGenericPdu.setMessageType(MessageType);
        }

        /**
         * GenericPdu is not called for a subject directly. The method named getSubject with no
         * parameters is resolved on the PDU's runtime class through MethodReflector and invoked.
         * Lookup and invocation run twice, once for the null test and again for the value that is
         * wrapped, so a null first result gives a null return.
         */
        public EncodedStringValueWrapper getSubject() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "getSubject", (Class<?>[]) null)) != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "getSubject", (Class<?>[]) null)));
            }
            return encodedStringValueWrapper;
        }

        public GenericPdu getInnerPdu() {
            return mGenericPdu;
        }
    }

    public static class AcknowledgeIndWrapper extends GenericPduWrapper {
        /**
         * Leaves mGenericPdu null, so inherited accessors throw NullPointerException on an
         * instance built this way.
         */
        public AcknowledgeIndWrapper() {
        }

        /**
         * Casts to AcknowledgeInd, so any other PDU class throws ClassCastException at
         * construction.
         */
        public AcknowledgeIndWrapper(Object o) {
            mGenericPdu = (AcknowledgeInd) o;
        }

        /**
         * Builds a new acknowledgement PDU and then sets report-allowed on it. Exceptions from the
         * library constructor or setter propagate, and no wrapper is returned when either throws.
         */
        public AcknowledgeIndWrapper(int MmsVersion, byte[] TransactionId, int ReportAllowed) throws Exception {
            mGenericPdu = new AcknowledgeInd(MmsVersion, TransactionId);
            ((AcknowledgeInd) mGenericPdu).setReportAllowed(ReportAllowed);
        }

        public AcknowledgeIndWrapper(int MmsVersion, byte[] TransactionId) throws Exception {
            mGenericPdu = new AcknowledgeInd(MmsVersion, TransactionId);
        }

        public void setFrom(EncodedStringValueWrapper value) {
            mGenericPdu.setFrom(value.getInnerEncodedStringValue());
        }
    }

    /**
     * These values are copied from CharacterSets. They are not final, so any code
     * can reassign them. DEFAULT_CHARSET_NAME takes MIMENAME_UTF_8's value once, at class
     * initialisation, so reassigning MIMENAME_UTF_8 afterwards leaves DEFAULT_CHARSET_NAME at
     * "utf-8".
     */
    public static class CharacterSetsWrapper {
        public static String MIMENAME_ISO_8859_1 = CharacterSets.MIMENAME_ISO_8859_1;
        public static String MIMENAME_UTF_8 = CharacterSets.MIMENAME_UTF_8;
        public static int ANY_CHARSET = CharacterSets.ANY_CHARSET;
        public static int UTF_8 = CharacterSets.UTF_8;
        public static int ISO_8859_1 = CharacterSets.ISO_8859_1;
        public static int UCS2 = CharacterSets.UCS2;
        public static String DEFAULT_CHARSET_NAME = MIMENAME_UTF_8;
        protected CharacterSets mCharacterSets;

        /**
         * Forwards to CharacterSets.getMimeName. A charset number with no mapping surfaces as the
         * declared UnsupportedEncodingException rather than being caught here.
         */
        public static String getMimeName(int charset) throws UnsupportedEncodingException {
            return CharacterSets.getMimeName(charset);
        }
    }

    public static class DeliveryIndWrapper extends GenericPduWrapper {
        /**
         * Casts to DeliveryInd, so a different PDU class throws ClassCastException here.
         */
        public DeliveryIndWrapper(Object o) {
            mGenericPdu = (DeliveryInd) o;
        }

        /**
         * Uses the Object[] overload of encodeStrings, so a null or zero-length recipient array
         * comes back as null, not as an empty array.
         */
        public EncodedStringValueWrapper[] getTo() {
            return EncodedStringValueWrapper.encodeStrings(((DeliveryInd) mGenericPdu).getTo());
        }

        public int getStatus() {
            return ((DeliveryInd) mGenericPdu).getStatus();
        }

        public byte[] getMessageId() {
            return ((DeliveryInd) mGenericPdu).getMessageId();
        }
    }

    /**
     * Holds one EncodedStringValue. Getters elsewhere in this file build instances with the
     * no-argument constructor and then call setEncodedStringValue, so the field is null between
     * those two steps.
     */
    public static class EncodedStringValueWrapper {
        protected EncodedStringValue mEncodedStringValue;

        public EncodedStringValueWrapper() {
        }

        /**
         * Casts rather than converts: any object that is not an EncodedStringValue throws
         * ClassCastException, null is stored as null, and the argument itself is stored with no
         * copy.
         */
        public void setEncodedStringValue(Object o) {
            mEncodedStringValue = (EncodedStringValue) o;
        }

        /**
         * Takes the other wrapper's inner value as is, so both wrappers then refer to the same
         * EncodedStringValue object.
         */
        public EncodedStringValueWrapper(EncodedStringValueWrapper wrapperObj) {
            mEncodedStringValue = wrapperObj.getInnerEncodedStringValue();
        }

        public EncodedStringValueWrapper(int CharacterSet, byte[] TextString) {
            mEncodedStringValue = new EncodedStringValue(CharacterSet, TextString);
        }

        /**
         * Encodes the text to bytes with the MIME name CharacterSets maps CharacterSet to, then
         * stores those bytes under the same charset number. If the number has no mapping or the
         * platform lacks that charset, the exception is printed and mEncodedStringValue stays
         * null. A null TextString throws NullPointerException.
         */
        public EncodedStringValueWrapper(int CharacterSet, String TextString) {
            try {
                mEncodedStringValue = new EncodedStringValue(CharacterSet, TextString.getBytes(CharacterSets.getMimeName(CharacterSet)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        public EncodedStringValueWrapper(String TextString) {
            mEncodedStringValue = new EncodedStringValue(TextString);
        }

        public String getString() {
            return mEncodedStringValue.getString();
        }

        /**
         * Each element is put into a new wrapper that refers to the same EncodedStringValue. Null
         * input and zero-length input both return null: a two-element array gives two wrappers, an
         * empty one gives null. The array must be an EncodedStringValue[] at run time or the cast
         * below throws ClassCastException. Arguments typed statically as EncodedStringValue[] bind
         * to this overload rather than the String[] one.
         */
        public static EncodedStringValueWrapper[] encodeStrings(Object[] Objs) {
            EncodedStringValueWrapper[] wrapperArray = null;
            if (Objs != null) {
                EncodedStringValue[] stringValues = (EncodedStringValue[])Objs;
                int length = stringValues.length;
                if (length > 0) {
                    wrapperArray = new EncodedStringValueWrapper[length];
                    for (int i = 0; i < length; i++) {
                        EncodedStringValueWrapper wrapper = new EncodedStringValueWrapper();
                        wrapper.setEncodedStringValue(stringValues[i]);
                        wrapperArray[i] = wrapper;
                    }
                }
            }
            return wrapperArray;
        }

        /**
         * Same null-for-null-or-empty rule as the Object[] overload, but each string becomes a new
         * EncodedStringValue through the String constructor, and a null element is handed to that
         * constructor unchanged.
         */
        public static EncodedStringValueWrapper[] encodeStrings(String[] strings) {
            EncodedStringValueWrapper[] wrapperArray = null;
            if (strings != null) {
                int length = strings.length;
                if (length > 0) {
                    wrapperArray = new EncodedStringValueWrapper[length];
                    for (int i = 0; i < length; i++) {
                        wrapperArray[i] = new EncodedStringValueWrapper(strings[i]);
                    }
                }
            }
            return wrapperArray;
        }

        public EncodedStringValueWrapper(byte[] TextString) {
            mEncodedStringValue = new EncodedStringValue(TextString);
        }

        public int getCharacterSet() {
            return mEncodedStringValue.getCharacterSet();
        }

        /**
         * Unwraps the elements in order into a new array and passes it to
         * EncodedStringValue.concat. A null src, or a null element, throws NullPointerException
         * during unwrapping, before the library is called.
         */
        public static String concat(EncodedStringValueWrapper[] src) {
            int length = src.length;
            EncodedStringValue[] stringValues = new EncodedStringValue[length];
            for (int i = 0; i < length; i++) {
                stringValues[i] = src[i].getInnerEncodedStringValue();
            }
            return EncodedStringValue.concat(stringValues);
        }

        /**
         * Unwrapping point used by every setter in this file that hands a value to a PDU.
         */
        public EncodedStringValue getInnerEncodedStringValue() {
            return mEncodedStringValue;
        }
    }

    public static class MultimediaMessagePduWrapper extends GenericPduWrapper {
        /**
         * Creates a new empty MultimediaMessagePdu. Java runs this constructor implicitly for
         * RetrieveConfWrapper and SendReqWrapper, so those subclasses first get a
         * MultimediaMessagePdu here and then replace it with their own PDU.
         */
        public MultimediaMessagePduWrapper() {
            mGenericPdu = new MultimediaMessagePdu();
        }

        /**
         * Only casts to GenericPdu, so a PDU that is not a MultimediaMessagePdu is accepted here
         * and throws ClassCastException only when an accessor below casts it.
         */
        public MultimediaMessagePduWrapper(Object o) {
            mGenericPdu = (GenericPdu) o;
        }

        /**
         * Returns null when the PDU has no body. Otherwise each call returns a new PduBodyWrapper
         * around the body object the PDU hands back.
         */
        public PduBodyWrapper getBody() {
            PduBody pd = ((MultimediaMessagePdu) mGenericPdu).getBody();
            return pd == null ? null : new PduBodyWrapper(pd);
        }

        /**
         * Calls getSubject directly on the cast PDU instead of the reflective lookup in
         * GenericPduWrapper. The getter runs twice, once for the null test and once for the
         * wrapped value.
         */
        public EncodedStringValueWrapper getSubject() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (((MultimediaMessagePdu) mGenericPdu).getSubject() != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(((MultimediaMessagePdu) mGenericPdu).getSubject());
            }
            return encodedStringValueWrapper;
        }

        public long getDate() {
            return ((MultimediaMessagePdu) mGenericPdu).getDate();
        }

        public int getPriority() {
            return ((MultimediaMessagePdu) mGenericPdu).getPriority();
        }

        /**
         * No recipients, whether null or a zero-length array, gives null through encodeStrings.
         */
        public EncodedStringValueWrapper[] getTo() {
            return EncodedStringValueWrapper.encodeStrings(((MultimediaMessagePdu) mGenericPdu).getTo());
        }

        /**
         * getCc is resolved on the PDU's runtime class through MethodReflector instead of being
         * called directly. Casting the result to EncodedStringValue[] makes the call bind to the
         * Object[] encodeStrings overload, so no Cc values gives null.
         */
        public EncodedStringValueWrapper[] getCc() {
            return EncodedStringValueWrapper.encodeStrings((EncodedStringValue[]) MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "getCc", (Class<?>[]) null)));
        }

        /**
         * Adds one Cc recipient through the addCc(EncodedStringValue) method found by reflection.
         * Arguments are evaluated left to right, so a null value throws NullPointerException after
         * the method lookup but before the call.
         */
        public void addCc(EncodedStringValueWrapper value) {
            MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "addCc", EncodedStringValue.class), value.getInnerEncodedStringValue());
        }

        public void setSubject(EncodedStringValueWrapper value) {
            ((MultimediaMessagePdu) mGenericPdu).setSubject(value.getInnerEncodedStringValue());
        }

        /**
         * Unwraps the body wrapper with getBody; a null wrapper throws NullPointerException before
         * the PDU is changed.
         */
        public void setBody(PduBodyWrapper value) {
            ((MultimediaMessagePdu) mGenericPdu).setBody(value.getBody());
        }
    }

    public static class NotificationIndWrapper extends GenericPduWrapper {
        public NotificationIndWrapper(Object o) {
            // Casts to NotificationInd, so a different PDU class throws ClassCastException at
            // construction.
            mGenericPdu = (NotificationInd) o;
        }

        public long getMessageSize() {
            return ((NotificationInd) mGenericPdu).getMessageSize();
        }

        public long getExpiry() {
            return ((NotificationInd) mGenericPdu).getExpiry();
        }

        public byte[] getTransactionId() {
            return ((NotificationInd) mGenericPdu).getTransactionId();
        }

        public byte[] getContentLocation() {
            return ((NotificationInd) mGenericPdu).getContentLocation();
        }

        public void setContentLocation(byte[] Value) {
            ((NotificationInd) mGenericPdu).setContentLocation(Value);
        }

        public EncodedStringValueWrapper getFrom() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (mGenericPdu.getFrom() != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(mGenericPdu.getFrom());
            }
            return encodedStringValueWrapper;
        }

        /**
         * Direct call on the cast NotificationInd, run twice like the other subject getters: once
         * for the test and once for the value.
         */
        public EncodedStringValueWrapper getSubject() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (((NotificationInd) mGenericPdu).getSubject() != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(((NotificationInd) mGenericPdu).getSubject());
            }
            return encodedStringValueWrapper;
        }
    }

    public static class NotifyRespIndWrapper extends GenericPduWrapper {
        /**
         * Leaves mGenericPdu null; getNotifyRespInd then returns null and the inherited accessors
         * throw NullPointerException.
         */
        public NotifyRespIndWrapper() {
        }

        public NotifyRespIndWrapper(Object o) {
            mGenericPdu = (NotifyRespInd) o;
        }

        /**
         * Creates a new response PDU from version, transaction id and status; exceptions from the
         * library constructor propagate to the caller.
         */
        public NotifyRespIndWrapper(int mmsVersion, byte[] transactionId, int status) throws Exception, IOException {
            mGenericPdu = new NotifyRespInd(mmsVersion, transactionId, status);
        }

        /**
         * Same construction as the three-argument form, followed by setting report-allowed on the
         * new PDU.
         */
        public NotifyRespIndWrapper(int mmsVersion, byte[] transactionId, int status, int reportAllowed) throws Exception, IOException {
            mGenericPdu = new NotifyRespInd(mmsVersion, transactionId, status);
            ((NotifyRespInd) mGenericPdu).setReportAllowed(reportAllowed);
        }

        /**
         * A cast of mGenericPdu, so a wrapper built with the no-argument constructor returns null
         * here instead of throwing.
         */
        public NotifyRespInd getNotifyRespInd() {
            return (NotifyRespInd) mGenericPdu;
        }
    }

    public static class PduBodyWrapper {
        protected PduBody mPduBody;

        /**
         * Casts to PduBody; null is accepted and makes every accessor below throw
         * NullPointerException.
         */
        public PduBodyWrapper(Object o) {
            mPduBody = (PduBody) o;
        }

        /**
         * Starts with a new empty PduBody, ready for addPart.
         */
        public PduBodyWrapper() {
            mPduBody = new PduBody();
        }

        public int getPartsNum() {
            return mPduBody.getPartsNum();
        }

        /**
         * A new wrapper is made on each lookup and never cached, so two calls for the same index
         * give distinct wrappers over whatever PduPart the body returns, and null when it returns
         * none.
         */
        public PduPartWrapper getPart(int index) {
            PduPart pp =  mPduBody.getPart(index);
            return pp == null ? null : new PduPartWrapper(pp);
        }

        /**
         * Same null-or-new-wrapper pattern as getPart, keyed by content id.
         */
        public PduPartWrapper getPartByContentId(String cid) {
            PduPart pp = mPduBody.getPartByContentId(cid);
            return pp == null ? null : new PduPartWrapper(pp);
        }

        public PduPartWrapper getPartByName(String name) {
            PduPart pp = mPduBody.getPartByName(name);
            return pp == null ? null : new PduPartWrapper(pp);
        }

        public PduPartWrapper getPartByFileName(String name) {
            PduPart pp = mPduBody.getPartByFileName(name);
            return pp == null ? null : new PduPartWrapper(pp);
        }

        public PduPartWrapper getPartByContentLocation(String location) {
            PduPart pp =  mPduBody.getPartByContentLocation(location);
            return pp == null ? null : new PduPartWrapper(pp);
        }

        /**
         * Unwraps the part and returns the library's boolean result unchanged; a null wrapper
         * throws NullPointerException first.
         */
        public boolean addPart(PduPartWrapper part) {
            return mPduBody.addPart(part.getInnerPart());
        }

        /**
         * Inserts at the given index through the library; the index range is whatever
         * PduBody.addPart enforces.
         */
        public void addPart(int index, PduPartWrapper part) {
            mPduBody.addPart(index, part.getInnerPart());
        }

        /**
         * Unwrapping point used by MultimediaMessagePduWrapper.setBody, SendReqWrapper.setBody and
         * PduPersisterWrapper.updateParts.
         */
        public PduBody getBody() {
            return mPduBody;
        }
    }

    /**
     * Static-only access to the PduCache instance returned by getInstance; the private constructor
     * keeps the class from being instantiated.
     */
    public static class PduCacheWrapper {
        private PduCacheWrapper() {
        }

        public static void purge(Uri messageUri) {
            PduCache.getInstance().purge(messageUri);
        }

        public static void purgeAll() {
            PduCache.getInstance().purgeAll();
        }
    }

    public static class PduComposerWrapper {
        protected PduComposer mPduComposer;

        /**
         * Leaves mPduComposer null, so make throws NullPointerException unless the two-argument
         * constructor was used.
         */
        public PduComposerWrapper() {
        }

        /**
         * Hands the composer the PDU object held by pWrapper at this moment; assigning another PDU
         * to that wrapper later does not change what make encodes.
         */
        public PduComposerWrapper(Context context, GenericPduWrapper pWrapper) {
            mPduComposer = new PduComposer(context, pWrapper.getInnerPdu());
        }

        /**
         * Encodes the PDU given at construction into bytes, the opposite direction to
         * PduParserWrapper.parse.
         */
        public byte[] make() {
            return mPduComposer.make();
        }
    }

    public static class PduParserWrapper {
        /**
         * Fully qualified name for Class.forName, so the constructor lookups below run against the
         * class found at run time.
         */
        private static final String PDUPARSER_CLASS = "com.google.android.mms.pdu.PduParser";
        protected PduParser mPduParser;

        /**
         * Leaves mPduParser null, so parse throws NullPointerException on an instance built this
         * way.
         */
        public PduParserWrapper() {
        }

        /**
         * The parser constructor is chosen by reflection, so this code runs against a PduParser
         * that takes either (byte[], boolean) or only byte[]. The two-argument form is looked up
         * first. The byte[]-only form is looked up only when that lookup throws
         * NoSuchMethodException, so at most one of the two is ever found.
         */
        public PduParserWrapper(byte[] pduDataStream) {
            // Both constructor references start null; the branches below test them to decide how
            // the parser is built.
            Class<?> pduParserClass = null;
            Constructor<?> pduParserConstructorWithBoolean = null;
            Constructor<?> pduParserConstructorWithoutBoolean = null;
            try {
                pduParserClass = Class.forName(PDUPARSER_CLASS);
                try {
                    pduParserConstructorWithBoolean = pduParserClass.getDeclaredConstructor(byte[].class, boolean.class);
                } catch(NoSuchMethodException ex)
                {
                    try {
                        pduParserConstructorWithoutBoolean = pduParserClass.getDeclaredConstructor(byte[].class);
                    } catch(NoSuchMethodException e)
                    {
                        e.printStackTrace();
                    }
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // When Class.forName threw or neither constructor was found, neither branch runs and
            // mPduParser stays null. Any failure inside newInstance is likewise printed and leaves
            // the field null.
            if (pduParserConstructorWithoutBoolean != null) {
                try {
                    mPduParser = (PduParser) pduParserConstructorWithoutBoolean.newInstance(new Object[]{pduDataStream});
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else if (pduParserConstructorWithBoolean != null) {
                // The boolean argument comes from the default SmsManager's carrier configuration
                // bundle.
                SmsManager smsManager = SmsManager.getDefault();
                Bundle bundle = smsManager.getCarrierConfigValues();
                // Reads key supportMmsContentDisposition, using true when the bundle has no such
                // key.
                boolean supportMmsContentDisposition = bundle.getBoolean("supportMmsContentDisposition", true);
                try {
                    // The boolean is boxed into the Object[] and unboxed by reflection to match
                    // the constructor's boolean parameter.
                    mPduParser = (PduParser) pduParserConstructorWithBoolean.newInstance(new Object[]{pduDataStream, supportMmsContentDisposition});
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Parses the bytes given at construction and wraps the result in the class matching its
         * message type. Nine message types are mapped, and any other type throws an Exception
         * carrying the numeric type. For example, a MESSAGE_TYPE_RETRIEVE_CONF PDU comes back as a
         * RetrieveConfWrapper, whose constructor casts the PDU to RetrieveConf. The type header
         * and the PDU class the parser produced must therefore agree.
         */
        public GenericPduWrapper parse() throws Exception {
            GenericPduWrapper wrapper;
            GenericPdu pdu = mPduParser.parse();
            int messageType = pdu.getMessageType();

            switch (messageType) {
                case PduHeaders.MESSAGE_TYPE_SEND_REQ:
                    wrapper = new SendReqWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_SEND_CONF:
                    wrapper = new SendConfWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                    wrapper = new NotificationIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_NOTIFYRESP_IND:
                    wrapper = new NotifyRespIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                    wrapper = new RetrieveConfWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND:
                    wrapper = new AcknowledgeIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_DELIVERY_IND:
                    wrapper = new DeliveryIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_READ_REC_IND:
                    wrapper = new ReadRecIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_READ_ORIG_IND:
                    wrapper = new ReadOrigIndWrapper(pdu);
                    break;
                default:
                    throw new Exception("Unrecognized PDU type = " + messageType);
            }
            return wrapper;
        }
    }

    public static class PduPartWrapper {
        protected PduPart mPduPart;

        /**
         * Starts with a new empty PduPart that the setters below fill in.
         */
        public PduPartWrapper() {
            mPduPart = null;
            mPduPart = new PduPart();
        }

        /**
         * Wraps the given part as is; null is accepted and makes every accessor throw
         * NullPointerException.
         */
        public PduPartWrapper(PduPart part) {
            mPduPart = null;
            mPduPart = part;
        }

        public byte[] getData() {
            return mPduPart.getData();
        }

        public Uri getDataUri() {
            return mPduPart.getDataUri();
        }

        public byte[] getFilename() {
            return mPduPart.getFilename();
        }

        public byte[] getContentLocation() {
            return mPduPart.getContentLocation();
        }

        public byte[] getContentId() {
            return mPduPart.getContentId();
        }

        public byte[] getName() {
            return mPduPart.getName();
        }

        public byte[] getContentType() {
            return mPduPart.getContentType();
        }

        /**
         * Data is set as a byte array here; setDataUri gives the part a URI instead, and both go
         * straight to the inner PduPart.
         */
        public void setData(byte[] src) {
            mPduPart.setData(src);
        }

        public void setContentType(byte[] contentType) {
            mPduPart.setContentType(contentType);
        }

        public void setContentLocation(byte[] contentLocation) {
            mPduPart.setContentLocation(contentLocation);
        }

        public void setFilename(byte[] filename) {
            mPduPart.setFilename(filename);
        }

        public void setContentId(byte[] contentId) {
            mPduPart.setContentId(contentId);
        }

        public int getCharset() {
            return mPduPart.getCharset();
        }

        /**
         * Forwards to PduPart.generateLocation; whatever string the library derives is returned
         * unchanged.
         */
        public String generateLocation() {
            return mPduPart.generateLocation();
        }

        public void setCharset(int charsetValue) {
            mPduPart.setCharset(charsetValue);
        }

        public void setDataUri(Uri uri) {
            mPduPart.setDataUri(uri);
        }

        public void setName(byte[] name) {
            mPduPart.setName(name);
        }

        public byte[] getContentDisposition() {
            return mPduPart.getContentDisposition();
        }

        public byte[] getContentTransferEncoding() {
            return mPduPart.getContentTransferEncoding();
        }

        public void setContentDisposition(byte[] value) {
            mPduPart.setContentDisposition(value);
        }

        public void setContentTransferEncoding(byte[] contentTransferEncoding) {
            mPduPart.setContentTransferEncoding(contentTransferEncoding);
        }

        /**
         * Unwrapping point used by PduBodyWrapper.addPart and PduPersisterWrapper.persistPart.
         */
        public PduPart getInnerPart() {
            return mPduPart;
        }
    }

    public static class PduPersisterWrapper {
        protected PduPersister mPduPersister;

        /**
         * Leaves mPduPersister null, so every instance method below throws NullPointerException on
         * an instance built this way.
         */
        public PduPersisterWrapper() {
        }

        /**
         * Obtains the persister from the library's static factory for this context.
         */
        public PduPersisterWrapper(Context context) {
            mPduPersister = PduPersister.getPduPersister(context);
        }

        /**
         * Loads the stored PDU for the message URI and wraps it by message type, as
         * PduParserWrapper.parse does. This switch maps eight types, and any other type, including
         * MESSAGE_TYPE_SEND_CONF, throws an Exception with the numeric type.
         */
        public GenericPduWrapper load(Uri message) throws Exception {
            GenericPduWrapper wrapper;
            GenericPdu pdu = mPduPersister.load(message);
            int messageType = pdu.getMessageType();

            switch (messageType) {
                case PduHeaders.MESSAGE_TYPE_SEND_REQ:
                    wrapper = new SendReqWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                    wrapper = new NotificationIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_NOTIFYRESP_IND:
                    wrapper = new NotifyRespIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                    wrapper = new RetrieveConfWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_ACKNOWLEDGE_IND:
                    wrapper = new AcknowledgeIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_DELIVERY_IND:
                    wrapper = new DeliveryIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_READ_REC_IND:
                    wrapper = new ReadRecIndWrapper(pdu);
                    break;
                case PduHeaders.MESSAGE_TYPE_READ_ORIG_IND:
                    wrapper = new ReadOrigIndWrapper(pdu);
                    break;
                default:
                    throw new Exception("Unrecognized PDU type = " + messageType);
            }
            return wrapper;
        }

        /**
         * Static conversion through PduPersister, usable without a persister instance.
         */
        public static byte[] getBytes(String data) {
            return PduPersister.getBytes(data);
        }

        public Uri move(Uri from, Uri to) throws Exception {
            return mPduPersister.move(from, to);
        }

        /**
         * Static conversion from bytes back to a String through PduPersister; needs no persister
         * instance.
         */
        public static String toIsoString(byte[] bytes) {
            return PduPersister.toIsoString(bytes);
        }

        /**
         * The (int, long) variant is resolved by name and parameter types on the persister's
         * runtime class through MethodReflector. Both primitives are boxed for the call, and the
         * result is cast to Cursor.
         */
        public Cursor getPendingMessages(int subId, long dueTime) {
            return (Cursor) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "getPendingMessages", int.class, long.class), subId, dueTime);
        }

        /**
         * Direct call, bound at compile time to getPendingMessages(long).
         */
        public Cursor getPendingMessages(long dueTime) {
            return mPduPersister.getPendingMessages(dueTime);
        }

        /**
         * Unwraps the body and passes the caller's map of pre-opened files through unchanged.
         */
        public void updateParts(Uri uri, PduBodyWrapper wrapper, HashMap preOpenedFiles) throws Exception {
            mPduPersister.updateParts(uri, wrapper.getBody(), preOpenedFiles);
        }

        /**
         * Each reflective persist overload below resolves a PduPersister.persist method whose
         * parameter types match the listed classes exactly and passes the unwrapped PDU first.
         * Primitive int and boolean arguments are boxed and matched against int.class and
         * boolean.class. The library overload that runs is therefore chosen by the class list, not
         * by Java overload resolution. This one targets (GenericPdu, Uri).
         */
        public Uri persist(GenericPduWrapper pduWrap, Uri threadId) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, Uri.class), pduWrap.getInnerPdu(), threadId);
        }

        /**
         * Targets (GenericPdu, int, Uri): subId sits between the PDU and the thread URI.
         */
        public Uri persist(GenericPduWrapper pduWrap, int subId, Uri threadId) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, int.class, Uri.class), pduWrap.getInnerPdu(), subId, threadId);
        }

        /**
         * Targets (GenericPdu, Uri, boolean), with createThreadId last.
         */
        public Uri persist(GenericPduWrapper pduWrap, Uri threadId, boolean createThreadId) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, Uri.class, boolean.class), pduWrap.getInnerPdu(), threadId, createThreadId);
        }

        /**
         * Targets (GenericPdu, int, Uri, boolean, boolean, HashMap), passing subId, thread URI,
         * the two flags and the file map in that order.
         */
        public Uri persist(GenericPduWrapper pduWrap, int subId, Uri threadId, boolean readReportAllowd, boolean prepareFailure, HashMap preOpenedFiles) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, int.class, Uri.class, boolean.class, boolean.class, HashMap.class), pduWrap.getInnerPdu(), subId, threadId, readReportAllowd, prepareFailure, preOpenedFiles);
        }

        /**
         * The one persist overload called directly, so it binds at compile time to
         * persist(GenericPdu, Uri, boolean, boolean, HashMap).
         */
        public Uri persist(GenericPduWrapper pduWrap, Uri threadId, boolean readReportAllowd, boolean prepareFailure, HashMap preOpenedFiles) throws Exception {
            return mPduPersister.persist(pduWrap.getInnerPdu(), threadId, readReportAllowd, prepareFailure, preOpenedFiles);
        }

        /**
         * Targets (GenericPdu, int, Uri, boolean), with subId second and createThreadId last.
         */
        public Uri persist(GenericPduWrapper pduWrap, int subId, Uri threadId, boolean createThreadId) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, int.class, Uri.class, boolean.class), pduWrap.getInnerPdu(), subId, threadId, createThreadId);
        }

        /**
         * Targets (GenericPdu, Uri, boolean, boolean, HashMap, boolean); createThreadId follows
         * the file map.
         */
        public Uri persist(GenericPduWrapper pduWrap, Uri threadId, boolean readReportAllowd, boolean prepareFailure, HashMap preOpenedFiles, boolean createThreadId) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, Uri.class, boolean.class, boolean.class, HashMap.class, boolean.class), pduWrap.getInnerPdu(), threadId, readReportAllowd, prepareFailure, preOpenedFiles,createThreadId);
        }

        /**
         * Direct call that unwraps the part and stores it under the given message id.
         */
        public Uri persistPart(PduPartWrapper wrapper, long msgId, HashMap preOpenedFiles) throws Exception {
            return mPduPersister.persistPart(wrapper.getInnerPart(), msgId, preOpenedFiles);
        }

        /**
         * Direct call; getSendReq unwraps the SendReq to update.
         */
        public void updateHeaders(Uri uri, SendReqWrapper wrapper) {
            mPduPersister.updateHeaders(uri, wrapper.getSendReq());
        }

        /**
         * Reflective (Uri, SendReq, int) variant; subId is boxed and matched against int.class.
         */
        public void updateHeaders(Uri uri, SendReqWrapper wrapper, int subId) {
            MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "updateHeaders", Uri.class, SendReq.class, int.class), uri, wrapper.getSendReq(), subId);
        }

        /**
         * Reflective (Uri, SendReq, int, int) variant, with subId third and twoPhoneServiceUid
         * fourth.
         */
        public void updateHeaders(Uri uri, SendReqWrapper wrapper, int subId, int twoPhoneServiceUid) {
            MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "updateHeaders", Uri.class, SendReq.class, int.class, int.class), uri, wrapper.getSendReq(), subId, twoPhoneServiceUid);
        }

        /**
         * Targets (GenericPdu, Uri, int, int), with reqAppId and reqMsgId after the thread URI.
         */
        public Uri persist(GenericPduWrapper pduWrap, Uri threadId, int reqAppId, int reqMsgId) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, Uri.class, int.class, int.class), pduWrap.getInnerPdu(), threadId, reqAppId, reqMsgId);
        }

        /**
         * Targets the eight-parameter signature that appends hasVendorDrmEngine after
         * createThreadId.
         */
        public Uri persist(GenericPduWrapper pduWrap, int subId, Uri threadId, boolean readReportAllowd, boolean prepareFailure, HashMap preOpenedFiles, boolean createThreadId, boolean hasVendorDrmEngine) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, int.class, Uri.class, boolean.class, boolean.class, HashMap.class, boolean.class, boolean.class), pduWrap.getInnerPdu(), subId, threadId, readReportAllowd, prepareFailure, preOpenedFiles, createThreadId, hasVendorDrmEngine);
        }

        /**
         * Same as the previous overload plus a trailing int, twoPhoneServiceUid.
         */
        public Uri persist(GenericPduWrapper pduWrap, int subId, Uri threadId, boolean readReportAllowd, boolean prepareFailure, HashMap preOpenedFiles, boolean createThreadId, boolean hasVendorDrmEngine, int twoPhoneServiceUid) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, int.class, Uri.class, boolean.class, boolean.class, HashMap.class, boolean.class, boolean.class, int.class), pduWrap.getInnerPdu(), subId, threadId, readReportAllowd, prepareFailure, preOpenedFiles, createThreadId, hasVendorDrmEngine, twoPhoneServiceUid);
        }

        /**
         * Targets (GenericPdu, Uri, boolean, boolean, HashMap, boolean, boolean), the variant
         * without subId.
         */
        public Uri persist(GenericPduWrapper pduWrap, Uri threadId, boolean readReportAllowd, boolean prepareFailure, HashMap preOpenedFiles, boolean createThreadId, boolean hasVendorDrmEngine) throws Exception {
            return (Uri) MethodReflector.invoke(mPduPersister, MethodReflector.getMethod(mPduPersister.getClass(), "persist", GenericPdu.class, Uri.class, boolean.class, boolean.class, HashMap.class, boolean.class, boolean.class), pduWrap.getInnerPdu(), threadId, readReportAllowd, prepareFailure, preOpenedFiles,createThreadId, hasVendorDrmEngine);
        }
    }

    public static class QuotedPrintableWrapper {
        /**
         * Static forwarding to the library decoder; the input bytes are passed unchanged.
         */
        public static final byte[] decodeQuotedPrintable(byte[] bytes) {
            return QuotedPrintable.decodeQuotedPrintable(bytes);
        }
    }

    public static class ReadOrigIndWrapper extends GenericPduWrapper {
        /**
         * Casts to ReadOrigInd, so a different PDU class throws ClassCastException at
         * construction.
         */
        public ReadOrigIndWrapper(Object o) {
            mGenericPdu = (ReadOrigInd) o;
        }

        public int getReadStatus() {
            return ((ReadOrigInd) mGenericPdu).getReadStatus();
        }

        public byte[] getMessageId() {
            return ((ReadOrigInd) mGenericPdu).getMessageId();
        }
    }

    public static class ReadRecIndWrapper extends GenericPduWrapper {
        /**
         * Leaves mGenericPdu null, so inherited accessors throw NullPointerException on an
         * instance built this way.
         */
        public ReadRecIndWrapper() {
        }

        public ReadRecIndWrapper(Object o) {
            mGenericPdu = (ReadRecInd) o;
        }

        /**
         * Unwraps the recipient wrappers into an EncodedStringValue array in the same order before
         * building the read report. A null to, a null element or a null from throws
         * NullPointerException before any PDU is created, and an empty to becomes a zero-length
         * array, not null.
         */
        public ReadRecIndWrapper(EncodedStringValueWrapper from, byte[] messageId, int mmsVersion, int readStatus, EncodedStringValueWrapper[] to) throws Exception {
            int length = to.length;
            EncodedStringValue[] stringValues = new EncodedStringValue[length];
            for (int i = 0; i < length; i++) {
                stringValues[i] = to[i].getInnerEncodedStringValue();
            }
            mGenericPdu = new ReadRecInd(from.getInnerEncodedStringValue(), messageId, mmsVersion, readStatus, stringValues);
        }

        public void setFrom(EncodedStringValueWrapper value) {
            mGenericPdu.setFrom(value.getInnerEncodedStringValue());
        }

        /**
         * Reflective lookup of getSubject on the ReadRecInd's runtime class, done twice like the
         * base version: once for the test and once for the value.
         */
        public EncodedStringValueWrapper getSubject() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "getSubject", (Class<?>[]) null)) != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "getSubject", (Class<?>[]) null)));
            }
            return encodedStringValueWrapper;
        }
    }

    public static class RetrieveConfWrapper extends MultimediaMessagePduWrapper {
        /**
         * Casts to RetrieveConf, so any other PDU class throws ClassCastException here.
         */
        public RetrieveConfWrapper( Object o) {
            mGenericPdu = (RetrieveConf) o;
        }

        public byte[] getMessageId() {
            return ((RetrieveConf) mGenericPdu).getMessageId();
        }

        public byte[] getTransactionId() {
            return ((RetrieveConf) mGenericPdu).getTransactionId();
        }

        public int getRetrieveStatus() {
            return ((RetrieveConf) mGenericPdu).getRetrieveStatus();
        }

        public EncodedStringValueWrapper[] getTo() {
            return EncodedStringValueWrapper.encodeStrings(((RetrieveConf)mGenericPdu).getTo());
        }

        /**
         * Direct call on the cast RetrieveConf, unlike the reflective lookup in
         * MultimediaMessagePduWrapper.getCc; no Cc values still gives null.
         */
        public EncodedStringValueWrapper[] getCc() {
            return EncodedStringValueWrapper.encodeStrings(((RetrieveConf)mGenericPdu).getCc());
        }

        /**
         * Reads From through the GenericPdu API, so no cast is needed, and returns null when the
         * PDU has none.
         */
        public EncodedStringValueWrapper getFrom() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (mGenericPdu.getFrom() != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(mGenericPdu.getFrom());
            }
            return encodedStringValueWrapper;
        }
    }

    public static class SendConfWrapper extends GenericPduWrapper {

        /**
         * Starts a new empty SendConf; the declared Exception covers the library constructor.
         */
        public SendConfWrapper() throws Exception {
            mGenericPdu = new SendConf();
        }

        /**
         * Casts to SendConf, so a different PDU class throws ClassCastException at construction.
         */
        public SendConfWrapper( Object o) throws Exception {
            mGenericPdu = (SendConf) o;
        }

        public byte[] getTransactionId() {
            return ((SendConf) mGenericPdu).getTransactionId();
        }

        public int getResponseStatus() {
            return ((SendConf) mGenericPdu).getResponseStatus();
        }

        public byte[] getMessageId() {
            return ((SendConf) mGenericPdu).getMessageId();
        }
    }

    public static class SendReqWrapper extends MultimediaMessagePduWrapper {
        /**
         * Replaces the MultimediaMessagePdu made by the implicit superclass constructor with a new
         * empty SendReq.
         */
        public SendReqWrapper() {
            mGenericPdu = new SendReq();
        }

        /**
         * Casts to SendReq, so any other PDU class throws ClassCastException here.
         */
        public SendReqWrapper(Object sReq) {
            mGenericPdu = (SendReq) sReq;
        }

        public long getDate() {
            return ((SendReq)mGenericPdu).getDate();
        }

        public void setDate(long date) {
            ((SendReq)mGenericPdu).setDate(date);
        }

        /**
         * Unwraps the recipients in order into a new array. A null array or element throws
         * NullPointerException, and an empty array is stored as zero length. getTo maps empty
         * input to null, so setTo with a zero-length array followed by getTo gives null whenever
         * the library hands that array back.
         */
        public void setTo(EncodedStringValueWrapper[] to) {
            int length = to.length;
            EncodedStringValue[] stringValues = new EncodedStringValue[length];
            for (int i = 0; i < length; i++) {
                stringValues[i] = to[i].getInnerEncodedStringValue();
            }
            ((SendReq)mGenericPdu).setTo(stringValues);
        }

        /**
         * Same conversion and null rules as setTo, applied to the Bcc list.
         */
        public void setBcc(EncodedStringValueWrapper[] bcc) {
            int length = bcc.length;
            EncodedStringValue[] stringValues = new EncodedStringValue[length];
            for (int i = 0; i < length; i++) {
                stringValues[i] = bcc[i].getInnerEncodedStringValue();
            }
            ((SendReq) mGenericPdu).setBcc(stringValues);
        }

        /**
         * Null for no recipients, through the Object[] encodeStrings overload.
         */
        public EncodedStringValueWrapper[] getTo() {
            return EncodedStringValueWrapper.encodeStrings(((SendReq)mGenericPdu).getTo());
        }

        public EncodedStringValueWrapper[] getBcc() {
            return EncodedStringValueWrapper.encodeStrings(((SendReq) mGenericPdu).getBcc());
        }

        public void setMessageClass(byte[] msgClass) {
            ((SendReq) mGenericPdu).setMessageClass(msgClass);
        }

        public void setMessageSize(long messageSize) {
            ((SendReq) mGenericPdu).setMessageSize(messageSize);
        }

        /**
         * setReserved(long) is resolved on the PDU's runtime class through MethodReflector; the
         * long is boxed for the call.
         */
        public void setReserved(long value) {
            MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "setReserved", long.class), value);
        }

        /**
         * The declared Exception covers whatever the library setter throws for a priority value it
         * rejects.
         */
        public void setPriority(int priority) throws Exception {
            ((SendReq) mGenericPdu).setPriority(priority);
        }

        public void setExpiry(long expiry) {
            ((SendReq) mGenericPdu).setExpiry(expiry);
        }

        public void setDeliveryReport(int value) throws Exception {
            ((SendReq) mGenericPdu).setDeliveryReport(value);
        }

        /**
         * setDeliveryTime(long) is resolved by reflection like setReserved, with the long boxed
         * for the call.
         */
        public void setDeliveryTime(long value) {
            MethodReflector.invoke(mGenericPdu, MethodReflector.getMethod(mGenericPdu.getClass(), "setDeliveryTime", long.class), value);
        }

        public void setSubject(EncodedStringValueWrapper value) {
            ((SendReq) mGenericPdu).setSubject(value.getInnerEncodedStringValue());
        }

        public void setFrom(EncodedStringValueWrapper value) {
            mGenericPdu.setFrom(value.getInnerEncodedStringValue());
        }

        /**
         * Direct call on the cast SendReq; getSubject runs twice, once for the test and once for
         * the value.
         */
        public EncodedStringValueWrapper getSubject() {
            EncodedStringValueWrapper encodedStringValueWrapper = null;
            if (((SendReq) mGenericPdu).getSubject() != null) {
                encodedStringValueWrapper = new EncodedStringValueWrapper();
                encodedStringValueWrapper.setEncodedStringValue(((SendReq) mGenericPdu).getSubject());
            }
            return encodedStringValueWrapper;
        }

        public byte[] getTransactionId() {
            return ((SendReq) mGenericPdu).getTransactionId();
        }

        public void setReadReport(int value) throws Exception {
            ((SendReq) mGenericPdu).setReadReport(value);
        }

        /**
         * Same null-or-new-wrapper rule as the superclass getBody, read through a SendReq cast.
         */
        public PduBodyWrapper getBody() {
            PduBody pd = ((SendReq) mGenericPdu).getBody();
            return pd == null ? null : new PduBodyWrapper(pd);
        }

        public void setBody(PduBodyWrapper value) {
            ((SendReq) mGenericPdu).setBody(value.getBody());
        }

        /**
         * Unwrapping point used by the updateHeaders methods of PduPersisterWrapper.
         */
        public SendReq getSendReq() {
            return (SendReq) mGenericPdu;
        }
    }
}
