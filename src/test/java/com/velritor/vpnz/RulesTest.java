/*
 * Checks three rules without Android: a URL-update reply rewrites only the service URLs it names,
 * the mail format check accepts and rejects sample addresses, and a price reply fills six plan
 * objects with their own codes. A reply whose result is not 2000 must leave the plans as they are.
 * The tests reach Param's public static fields, partly by reflection, so they read and change
 * state that is shared across the whole test run.
 */
package com.velritor.vpnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velritor.vpnz.data.Indent;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.IndentManager;
import com.velritor.vpnz.network.UrlManager;
import com.velritor.vpnz.utils.MailUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Rules the sign-in and the shop rest on; plain JUnit (no Android needed). */
public class RulesTest {

    @Test
    public void urlUpdateSetsTheUrlOfEachServiceTheReplyNamesAndKeepsTheOthers() throws Exception {
        // Puts Param's URLs in a known state before the reply is applied, so the values recorded
        // as "before" are set here.
        Param.changeUrl("old.service.example/v1");
        List<Field> names = new ArrayList<>();
        // Each public static field whose name starts with "V_" holds the name of a service as the
        // reply uses it.
        for (Field f : Param.class.getFields()) if (f.getName().startsWith("V_")) names.add(f);
        // Pins the set of services at 18; adding or removing a V_ field fails here until the count
        // is changed.
        assertEquals(18, names.size());
        JSONObject reply = new JSONObject().put("result", 2000);
        // Only even indices go into the reply (0, 2 … 16, nine of the 18), each keyed by its V_
        // field's value.
        for (int i = 0; i < names.size(); i += 2) reply.put((String) names.get(i).get(null), "http://new.example/" + i);
        List<String> before = new ArrayList<>();
        for (Field v : names) before.add(url(v));

        UrlManager.updateUrl(null, reply.toString());
        for (int i = 0; i < names.size(); i++) {
            // Even indices must hold their new URL and odd ones their earlier value, so i = 3 must
            // still equal before.get(3); the field name is the failure message.
            assertEquals(names.get(i).getName(), i % 2 == 0 ? "http://new.example/" + i : before.get(i), url(names.get(i)));
        }
    }

    /**
     * Pairs a V_ field with its URL_ field by dropping the two-character prefix, so V_X is read as
     * URL_X.
     */
    private static String url(Field vName) throws Exception {
        return (String) Param.class.getField("URL_" + vName.getName().substring(2)).get(null);
    }

    @Test
    public void mailFormat() {
        for (String good : new String[]{"ann@mail.example", "a.b+c_d-e@sub.mail-x.com", "X9@y.org"}) {
            assertTrue(good, MailUtils.checkMailFormat(good));
        }
        // Rejects, in order: empty, no @, no dot in the domain, empty local part, doubled @, a
        // space, a trailing dot and a domain starting with a dot.
        for (String bad : new String[]{"", "ann", "ann@mail", "@mail.example", "ann@@mail.example", "ann @mail.example", "ann@mail.", "ann@.example"}) {
            assertFalse(bad, MailUtils.checkMailFormat(bad));
        }
    }

    @Test
    public void priceReplyGivesEachPlanItsOwnCodeAndOtherResultsKeepThePlans() throws Exception {
        // The order matches plans(), so codes[i] belongs to plans()[i].
        String[] codes = {"V2011", "V2012", "V2013", "V1011", "V1014", "V1015"};
        JSONObject reply = new JSONObject().put("result", 2000);
        for (int i = 0; i < codes.length; i++) {
            // Values are offset by i so every plan gets distinct numbers; i = 2 gives flow 3,
            // amount 12 and RMB_fee 72.
            reply.put(codes[i], new JSONObject().put("flow", i + 1).put("subject", "plan " + i).put("amount", 10 + i).put("RMB_fee", 70 + i));
        }
        IndentManager.updateIndentInfo(reply.toString());
        Indent[] plans = plans();
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], plans[i].remark);
            assertEquals(i + 1, plans[i].flow);
            assertEquals("plan " + i, plans[i].subject);
            assertEquals(10 + i, plans[i].amount);
            assertEquals(70 + i, plans[i].rmb);
        }
        // Ties the code of the fourth plan, V1011, to the constant INDENT_LIMIT_2G_S.
        assertEquals(Param.INDENT_LIMIT_2G_S, Param.INDENT_T_LIMIT_2G.remark);

        // Result 2001 together with a changed V1011 entry.
        reply.put("result", 2001).put("V1011", new JSONObject().put("flow", 99).put("subject", "x").put("amount", 1).put("RMB_fee", 1));
        IndentManager.updateIndentInfo(reply.toString());
        Indent[] after = plans();
        // assertSame compares references: each static plan field must still point to the object
        // read before the second reply.
        for (int i = 0; i < codes.length; i++) assertSame(plans[i], after[i]);
    }

    private static Indent[] plans() {
        return new Indent[]{Param.INDENT_T_2G, Param.INDENT_T_8G, Param.INDENT_T_20G,
                Param.INDENT_T_LIMIT_2G, Param.INDENT_T_LIMIT_8G, Param.INDENT_T_LIMIT_20G};
    }
}
