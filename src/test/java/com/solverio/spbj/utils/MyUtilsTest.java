/*
 * Checks MyUtils' helpers one at a time against the static MainApplication.userInfo, which each
 * test sets directly and noUser clears afterwards.
 */
package com.solverio.spbj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.response.UserVo;

import apache.rio.kluas_base.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyUtils' own rules: the stored user, the shown user name, the "data" splice and the field copy. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    @After
    public void noUser() {
        MainApplication.userInfo = null;
    }

    @Test
    public void savedUserIsEncryptedAndDecryptsBack() {
        MainApplication.userInfo = new Gson().fromJson("{\"id\":7,\"token\":\"t0k3n\",\"userType\":1}", UserVo.class);
        MyUtils.saveUserToLocal();
        String stored = (String) SPUtils.get(MainApplication.getInstance(), "login_info", "");
        // The token must not appear in the stored text, so the user is not saved in the clear.
        assertFalse(stored.contains("t0k3n"));
        // Decryption gives back userInfo's toString, which is the form that saveUserToLocal
        // stored.
        assertEquals(MainApplication.userInfo.toString(), MyUtils.decryptString(stored));
        // damaged text gives null rather than garbage
        assertNull(MyUtils.decryptString(stored.substring(4)));
    }

    @Test
    public void userNamePrefersTheNicknameThenMasksTheMobile() {
        // With no user the name is empty rather than null.
        assertEquals("", MyUtils.getUserName());
        MainApplication.userInfo = new Gson().fromJson("{\"nickname\":\"小明\",\"mobile\":\"13812345678\"}", UserVo.class);
        assertEquals("小明", MyUtils.getUserName());
        MainApplication.userInfo = new Gson().fromJson("{\"mobile\":\"13812345678\"}", UserVo.class);
        // Without a nickname, the mobile 13812345678 keeps its first three and last four digits,
        // with **** in place of the middle four.
        assertEquals("138****5678", MyUtils.getUserName());
    }

    @Test
    public void assembleResultSplicesTheDataValueUnquoted() {
        // The quoted "abc" after data is replaced by the raw [1], so the result holds an array
        // rather than a string, and the other keys keep their places.
        assertEquals("{\"code\":1,\"data\":[1],\"x\":2}", MyUtils.getAssembleResult("{\"code\":1,\"data\":\"abc\",\"x\":2}", "[1]"));
    }

    static class Old {
        String name = "old";
        int count = 1;
    }

    /**
     * Shares name and count with Old, while extra has no counterpart there.
     */
    static class New {
        String name = "new";
        int count = 2;
        String extra = "only here";
    }

    @Test
    public void objectCloneCopiesSameNamedFieldsAndSkipsMissingOnes() {
        Old old = new Old();
        // The target itself is returned, filled with the source's values.
        assertSame(old, MyUtils.objectClone(old, new New()));
        assertEquals("new", old.name);
        assertEquals(2, old.count);
    }
}
