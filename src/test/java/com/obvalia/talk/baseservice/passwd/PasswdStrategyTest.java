/*
 * Checks the length and content rules of both password strategies by passing strings at and just
 * past each bound to checkPasswd. The simple strategy is tried at 0, 5, 6, 20 and 21 characters.
 * The complex one is tried at 7, 8 and 17 characters and with strings of one kind only.
 */
package com.obvalia.talk.baseservice.passwd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswdStrategyTest {

    @Test
    public void simpleTakesSixToTwentyCharacters() {
        SimplePasswdStrategy simple = new SimplePasswdStrategy("hint");
        assertFalse(simple.checkPasswd(""));
        assertFalse(simple.checkPasswd("abcde"));
        assertTrue(simple.checkPasswd("abcdef"));
        assertTrue(simple.checkPasswd("abcdefghijklmnopqrst"));
        assertFalse(simple.checkPasswd("abcdefghijklmnopqrstu"));
    }

    @Test
    public void complexTakesEightToSixteenOfTwoKinds() {
        ComplexPasswdStrategy complex = new ComplexPasswdStrategy("hint");
        assertFalse(complex.checkPasswd("abc1234"));
        assertFalse(complex.checkPasswd("abcd1234abcd12345"));
        assertFalse(complex.checkPasswd("abcdefgh"));
        assertFalse(complex.checkPasswd("12345678"));
        // Eight letters alone and eight digits alone both fail, while letters with one upper-case
        // letter or one symbol pass, so upper case and symbols each count as a further kind.
        assertTrue(complex.checkPasswd("abcd1234"));
        assertTrue(complex.checkPasswd("Abcdefgh"));
        assertTrue(complex.checkPasswd("abcdefg!"));
    }
}
