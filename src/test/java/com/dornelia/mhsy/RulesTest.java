package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensara.egapp.EGAppUtil;
import com.rensara.egapp.fb.DataType;
import com.rensara.egapp.fb.FileUtil;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.user.EGProtocol;
import com.rensara.utils.Util;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the server answers' codes, the input checks and the parsers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The server's error numbers are not passed through. 0 becomes code 0, 106 becomes 1001, 102
     * becomes 1002, and any other error, or an empty answer, becomes 2.
     */
    @Test
    public void loginAndRegisterAnswersMapToTheSdkCodes() {
        EGSDK.UserInfo ok = EGProtocol.parseLoginInfo("ann", "{\"error\":0,\"uid\":\"7\",\"token\":\"t\",\"binding\":\"1\",\"email_binding\":\"0\"}");
        assertEquals(0, ok.code);
        assertEquals("ann", ok.account);
        assertEquals("7", ok.uid);
        // A "binding" of "1" reads as a bound phone and an "email_binding" of "0" as an unbound
        // email.
        assertTrue(ok.phonebound);
        assertFalse(ok.emailBound);
        assertEquals(1001, EGProtocol.parseLoginInfo("ann", "{\"error\":106}").code);
        assertEquals(1002, EGProtocol.parseLoginInfo("ann", "{\"error\":102}").code);
        assertEquals(2, EGProtocol.parseLoginInfo("ann", "{\"error\":5}").code);
        assertEquals(2, EGProtocol.parseLoginInfo("ann", "").code);
        // A success without a uid leaves uid null rather than empty.
        assertNull(EGProtocol.parseLoginInfo("ann", "{\"error\":0}").uid);

        // Registration answers use their own table: -1 gives 1006 and -2 gives 1007.
        assertEquals(1006, EGProtocol.parseRegInfo("ann", "{\"error\":-1}").code);
        assertEquals(1007, EGProtocol.parseRegInfo("ann", "{\"error\":-2}").code);
        assertEquals(0, EGProtocol.parseRegInfo("ann", "{\"error\":0,\"uid\":\"8\"}").code);

        // A fast (guest) registration has a uid but no account name.
        EGSDK.UserInfo guest = EGProtocol.parseFastRegister("{\"error\":0,\"uid\":\"9\",\"token\":\"t\"}");
        assertEquals("9", guest.uid);
        assertNull(guest.account);

        // This answer is a bare number, not JSON. -1 gives 1006, -5 gives 1008, other negatives or
        // an empty answer give 2, and a positive number is taken as the new uid and marks the user
        // new.
        assertEquals(1006, EGProtocol.parseRegisterWithUid("-1").code);
        assertEquals(1008, EGProtocol.parseRegisterWithUid("-5").code);
        assertEquals(2, EGProtocol.parseRegisterWithUid("-3").code);
        assertEquals(2, EGProtocol.parseRegisterWithUid("").code);
        EGSDK.UserInfo bound = EGProtocol.parseRegisterWithUid("10001");
        assertEquals(0, bound.code);
        assertEquals("10001", bound.uid);
        assertTrue(bound.isnew);
    }

    @Test
    public void bindingIsAskedOnlyOfSignedInUsersWithoutAnAccount() {
        // A fresh user has no uid, so nothing is asked. Binding is asked only once signed in with
        // code 0, and not when silent or when an account name is set.
        EGSDK.UserInfo user = new EGSDK.UserInfo();
        assertFalse(user.needBind());
        user.uid = "1";
        user.code = 0;
        assertTrue(user.needBind());
        user.silent = true;
        assertFalse(user.needBind());
        user.silent = false;
        user.account = "ann1";
        assertFalse(user.needBind());
    }

    @Test
    public void namesAndPasswordsAreChecked() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // A three-letter name, a name with a space and a null name all fail. A five-character
        // password fails and a seven-character one passes.
        assertNull(Util.checkNamePwd(c, "eg123456", "ppppppp"));
        assertNotNull(Util.checkNamePwd(c, "abc", "secret1"));
        assertNotNull(Util.checkNamePwd(c, "ann smith", "secret1"));
        assertNotNull(Util.checkNamePwd(c, null, "secret1"));
        assertNotNull(Util.checkNamePwd(c, "ann1", "12345"));
        assertNotNull(Util.checkNamePwd(c, "ann1", null));
        // The new password must differ from the old one; "short" is also refused.
        assertNull(Util.checkInputPwd(c, "secret1", "secret2"));
        assertNotNull(Util.checkInputPwd(c, "secret1", "secret1"));
        assertNotNull(Util.checkInputPwd(c, "secret1", "short"));
        // md5 gives 32 lower-case hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.md5("123456"));
        // Spaces around the number are ignored; text that is not a number gives the default.
        assertEquals(12, Util.getIntFromString(" 12 ", 0));
        assertEquals(-1, Util.getIntFromString("x", -1));
    }

    @Test
    public void savedPreferencesAreReadBack() {
        // Pairs split on '|' and each on its first '=' only, so "pwd=a=b" keeps "a=b". The
        // trailing NUL entry adds nothing, leaving 3 keys.
        Map<String, String> kvs = Util.getKeyValueMap("name=ann|pwd=a=b|AccCnt=1|\0");
        assertEquals("ann", kvs.get("name"));
        assertEquals("a=b", kvs.get("pwd"));
        assertEquals("1", kvs.get("AccCnt"));
        assertEquals(3, kvs.size());
        EGAppUtil.savePrefInt(RuntimeEnvironment.getApplication(), "egapp.test.count", 7);
        assertEquals(7, EGAppUtil.getPrefInt(RuntimeEnvironment.getApplication(), "egapp.test.count", 0));
        // A folder that does not exist counts as 0 files.
        assertEquals(0, FileUtil.getSubFileCount("no-such-folder"));
    }

    @Test
    public void customerServiceAnswersAreParsed() {
        // imgKey is read from the nested "data" object; with no "data" it stays null. Text that is
        // not JSON gives code -1.
        DataType.FbResponse up = DataType.parseFbResponseFromJson("{\"code\":0,\"errMsg\":\"\",\"data\":{\"imgKey\":\"img3\"}}");
        assertEquals(0, up.code);
        assertEquals("img3", up.imgKey);
        DataType.FbResponse plain = DataType.parseFbResponseFromJson("{\"code\":2,\"errMsg\":\"busy\"}");
        assertEquals(2, plain.code);
        assertNull(plain.imgKey);
        assertEquals(-1, DataType.parseFbResponseFromJson("oops").code);

        // senderType may come as a string or a number. The item with senderType "x" is dropped,
        // and msgType "40" as a string still marks the rating message. Without data.msgs the
        // result is null, not an empty list.
        List<DataType.Item> items = DataType.Item.parseItemsFromJson("{\"data\":{\"msgs\":["
                + "{\"msgId\":5,\"text\":\"hi\",\"senderType\":\"1\",\"msgType\":10},"
                + "{\"msgId\":6,\"senderType\":\"x\"},"
                + "{\"msgId\":7,\"senderType\":0,\"msgType\":\"40\",\"rating\":3}]}}");
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).mType);
        assertFalse(items.get(0).isCsRatingMsg());
        assertTrue(items.get(1).isCsRatingMsg());
        assertEquals(3f, items.get(1).mRating, 0f);
        assertNull(DataType.Item.parseItemsFromJson("{\"code\":0}"));
    }
}
