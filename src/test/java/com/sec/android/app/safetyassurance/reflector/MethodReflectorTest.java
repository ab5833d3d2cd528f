/*
 * Checks that MethodReflector's static helpers find and use members by reflection, both private
 * members of a private nested class and members inherited from Object. Every lookup or call that
 * cannot succeed must return null instead of throwing, whether from a null argument, a wrong
 * signature, a missing name or a method that throws.
 */
package com.sec.android.app.safetyassurance.reflector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MethodReflectorTest {

    /**
     * Private and nested, so its constructor, field and methods can only be reached reflectively.
     */
    private static class Target {
        private final String name = "hidden";

        private String greet(String who) {
            return "hi " + who;
        }

        private String fail() {
            // Throws on purpose, so that invoke's failure path has to turn the exception into
            // null.
            throw new IllegalStateException();
        }
    }

    @Test
    public void reachesPrivateAndInheritedMembers() throws Exception {
        Target target = new Target();
        Method greet = MethodReflector.getMethod(Target.class, "greet", String.class);
        assertEquals("hi you", MethodReflector.invoke(target, greet, "you"));
        assertEquals("hidden", MethodReflector.getFieldValue(MethodReflector.getField(Target.class, "name"), target));
        // A null params array means no parameters; hashCode is found on Object.
        Method hashCode = MethodReflector.getMethod(Target.class, "hashCode", (Class<?>[]) null);
        assertEquals(target.hashCode(), MethodReflector.invoke(target, hashCode));
        // With no parameter types, getConstructor finds the implicit no-argument constructor of
        // the private class.
        assertEquals(Target.class, MethodReflector.getConstructor(Target.class).newInstance().getClass());
        // A static call with no receiver: String.valueOf(Object) applied to "value" returns
        // "value".
        assertEquals("value", MethodReflector.invokeStatic(
                MethodReflector.getMethod(String.class, "valueOf", Object.class), "value"));
    }

    @Test
    public void absentOrFailingMembersGiveNull() {
        assertNull(MethodReflector.getClass("no.such.Clazz"));
        // The lookup uses exact parameter types, so greet(Integer) is not found even though greet
        // exists.
        assertNull(MethodReflector.getMethod(Target.class, "greet", Integer.class));
        assertNull(MethodReflector.getMethod(null, "greet"));
        assertNull(MethodReflector.getConstructor(Target.class, String.class));
        assertNull(MethodReflector.getConstructor(null));
        assertNull(MethodReflector.getField(Target.class, "missing"));
        assertNull(MethodReflector.invoke(new Target(), null));
        assertNull(MethodReflector.invokeStatic(null));
        assertNull(MethodReflector.getFieldValue(null));
        // The IllegalStateException thrown by fail becomes a null result.
        assertNull(MethodReflector.invoke(new Target(), MethodReflector.getMethod(Target.class, "fail", (Class<?>[]) null)));
        // SystemPropertiesReflector reads through it: a missing key gives the default.
        assertEquals("dflt", SystemPropertiesReflector.get("no.such.key", "dflt"));
    }
}
