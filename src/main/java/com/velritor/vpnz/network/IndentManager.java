/*
 * Turns a JSON reply into six Indent records held in static Param fields, but only when its
 * integer result field equals Param.RESULT_SUCCESS; any other result leaves them as they were.
 * getIndent builds each record from one named child object. Parse errors are printed and
 * swallowed, so callers get no sign of failure.
 */
package com.velritor.vpnz.network;

import com.velritor.vpnz.data.Indent;
import com.velritor.vpnz.data.Param;

import org.json.JSONException;
import org.json.JSONObject;

public class IndentManager {
    public static void updateIndentInfo(String result){
        try {
            JSONObject jObject = new JSONObject(result);
            int res = jObject.getInt("result");
            if(res == Param.RESULT_SUCCESS){
                // All six children are fetched before any assignment, so a missing child aborts
                // with every Param field unchanged.
                JSONObject J2011 = jObject.getJSONObject("V2011");
                JSONObject J2012 = jObject.getJSONObject("V2012");
                JSONObject J2013 = jObject.getJSONObject("V2013");
                JSONObject J1011 = jObject.getJSONObject("V1011");
                JSONObject J1014 = jObject.getJSONObject("V1014");
                JSONObject J1015 = jObject.getJSONObject("V1015");
                // A child missing a field throws part-way instead: a bad V2013 leaves INDENT_T_2G
                // and INDENT_T_8G replaced and the other four as before.
                Param.INDENT_T_2G = getIndent("V2011",J2011);
                Param.INDENT_T_8G = getIndent("V2012",J2012);
                Param.INDENT_T_20G = getIndent("V2013",J2013);
                Param.INDENT_T_LIMIT_2G = getIndent("V1011",J1011);
                Param.INDENT_T_LIMIT_8G = getIndent("V1014",J1014);
                Param.INDENT_T_LIMIT_20G = getIndent("V1015",J1015);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Indent getIndent(String vCode,JSONObject jobj) throws JSONException {
        int flow = jobj.getInt("flow");
        String subject = jobj.getString("subject");
        int amount = jobj.getInt("amount");
        int rmbFee = jobj.getInt("RMB_fee");
        return new Indent(vCode,flow,subject,amount,rmbFee);
    }
}
