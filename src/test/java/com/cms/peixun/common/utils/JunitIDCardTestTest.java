package com.cms.peixun.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The ID card number check of the host application form: a valid number passes (lower-case x
 * too), a wrong check digit, an impossible birth date or a wrong length is refused with a message.
 */
public class JunitIDCardTestTest {

    @Test
    public void validNumbersPassAndBadOnesGetAMessage() {
        assertEquals("", JunitIDCardTest.IdentityCardVerification("11010519491231002X"));
        assertEquals("", JunitIDCardTest.IdentityCardVerification("11010519491231002x"));
        assertNotEquals("", JunitIDCardTest.IdentityCardVerification("110105194912310021"));
        assertNotEquals("", JunitIDCardTest.IdentityCardVerification("11010519491331002X"));
        assertNotEquals("", JunitIDCardTest.IdentityCardVerification("1101051949123100"));
    }
}
