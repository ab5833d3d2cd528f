/*
 * Mirrors static helpers of android.provider.Telephony for SMS and conversation threads under
 * matching nested class names. The SMS methods forward their arguments unchanged. The thread
 * lookups that take a subscription id reach a platform overload by name at run time and fall back
 * to the overload without that id when the call yields null.
 */
package com.samsung.messages.wrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.sec.android.app.safetyassurance.reflector.MethodReflector;

import java.util.Set;

public class TelephonyWrapper {

    public static final class Sms {

        /**
         * Forwards to the platform, which reports whether the message row at uri was updated to
         * the given folder and error code.
         */
        public static boolean moveMessageToFolder(Context context, Uri uri,
                int folder, int error) {
            return android.provider.Telephony
                    .Sms
                    .moveMessageToFolder(context, uri, folder, error);
        }

        public static boolean isOutgoingFolder(int messageType) {
            return android.provider.Telephony
                    .Sms
                    .isOutgoingFolder(messageType);
        }

        public static final class Sent {

            /**
             * Both overloads insert a sent message and return the Uri of the new row; the one with
             * subId also records which subscription sent it.
             */
            public static Uri addMessage(ContentResolver resolver, String address,
                    String body, String subject, Long date) {
                return android.provider.Telephony.Sms.Sent.addMessage(resolver,
                        address, body, subject, date);
            }

            public static Uri addMessage(int subId, ContentResolver resolver,
                    String address, String body, String subject, Long date) {
                return android.provider.Telephony.Sms.Sent.addMessage(subId,
                        resolver,
                        address, body, subject, date);
            }
        }

        public static final class Inbox {

            /**
             * As with Sent, read sets the new row's read state and subId tags the subscription.
             */
            public static Uri addMessage(ContentResolver resolver, String address,
                    String body, String subject, Long date, boolean read) {
                return android.provider.Telephony.Sms.Inbox.addMessage(resolver,
                        address, body, subject, date, read);
            }

            public static Uri addMessage(int subId, ContentResolver resolver,
                    String address, String body, String subject, Long date, boolean read) {
                return android.provider.Telephony.Sms.Inbox.addMessage(subId, resolver,
                        address, body, subject, date, read);
            }
        }
    }

    public static final class Threads {
        public static long getOrCreateThreadId(
                Context context, Set<String> recipients) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipients);
        }
        public static long getOrCreateThreadId(
                Context context, String recipient) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipient);
        }

        public static long getOrCreateThreadId(
                Context context, String recipient, int subId) {
            // The looked-up method returns long, so a non-null result is unboxed from Long.
            Object threadId = MethodReflector.invokeStatic(MethodReflector.getMethod(android.provider.Telephony.Threads.class, "getOrCreateThreadId", Context.class, String.class, int.class), context, recipient, subId);
            // With a null result the fallback ignores subId, so the thread id is resolved without
            // the subscription.
            return threadId != null ? (Long) threadId : android.provider.Telephony.Threads.getOrCreateThreadId(context, recipient);
        }

        public static long getOrCreateThreadId(
                Context context, Set<String> recipients, int subId) {
            Object threadId = MethodReflector.invokeStatic(MethodReflector.getMethod(android.provider.Telephony.Threads.class, "getOrCreateThreadId", Context.class, Set.class, int.class), context, recipients, subId);
            // Same fallback as the single-recipient form, here for a set of recipients.
            return threadId != null ? (Long) threadId : android.provider.Telephony.Threads
                    .getOrCreateThreadId(context, recipients);
        }
    }

}
