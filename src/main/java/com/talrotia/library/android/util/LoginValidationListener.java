/*
 * Handles the answer to the credential request from login(). A "Y" answer takes the token, uid and
 * module list, sets the quote flags and panel or session modes from module and item codes, then
 * asks for the session and passes the answer to TokenResponseListener. "posterror" and "N" both
 * show an error and return to page 0.
 */
package com.talrotia.library.android.util;

import com.android.volley.VolleyError;

import android.os.Handler;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringIds;

class LoginValidationListener implements Response.Listener<String> {
    final Handler handler;

    LoginValidationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String result) {
        // The exact text "posterror" is handled before any JSON parsing.
        if (result.equals("posterror")) {
            LoginManager.progressDialog.dismiss();
            LoginManager.errorDialog.showMessage(AppHelper.getString(StringIds.loginErrorMessage));
            LoginManager.loginCallback.setPageIndex(0);
        } else {
            JSONObject jsonObject;
            String token = null;
            String uid = null;
            try {
                jsonObject = new JSONObject(result);
                // A missing key or a value that is not a string throws; the catch below only
                // prints it, so the session request still goes out.
                String valid = (String) jsonObject.get("valid");
                if ("Y".equals(valid)) {
                    String moduleCode;
                    JSONArray modules;
                    JSONObject moduleJson;
                    token = (String) jsonObject.get("token");
                    uid = (String) jsonObject.get("uid");
                    modules = (JSONArray) jsonObject.get("modules");
                    for (int i = 0, size = modules.length(); i < size; i++) {
                        moduleJson = modules.getJSONObject(i);
                        moduleCode = (String) moduleJson.get("module");
                        // Module 7100 enables quotes only when its item list contains 7101; module
                        // 7150 with item 7151 enables the secondary flag.
                        if ("7100".equals(moduleCode)) {
                            JSONArray itemCodeArr = (JSONArray) moduleJson.get("item");
                            for (int j = 0, s = itemCodeArr.length(); j < s; j++) {
                                String itemCode = (String) itemCodeArr.get(j);
                                if ("7101".equals(itemCode)) {
                                    LoginManager.quoteEnabled = true;
                                    break;
                                }
                            }
                        }

                        if ("7150".equals(moduleCode)) {
                            JSONArray itemCodeArr = (JSONArray) moduleJson.get("item");
                            for (int j = 0, s = itemCodeArr.length(); j < s; j++) {
                                String itemCode = (String) itemCodeArr.get(j);
                                if ("7151".equals(itemCode)) {
                                    LoginManager.secondaryQuoteEnabled = true;
                                    break;
                                }
                            }
                        }

                        // Modules 8000 and 8050 set panelMode and sessionMode to 2.
                        if ("8000".equals(moduleCode)) {
                            AppStateFlags.panelMode = 2;
                        }
                        if ("8050".equals(moduleCode)) {
                            AppStateFlags.sessionMode = 2;
                        }
                    }
                } else if ("N".equals(valid)) {
                    LoginManager.progressDialog.dismiss();
                    LoginManager.errorDialog.showMessage(AppHelper.getString(StringIds.invalidLoginMessage));
                    LoginManager.loginCallback.setPageIndex(0);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends uid, region and token to the session URL. If they were never read, the body
            // carries the text null. This listener is passed along so ModuleLoadThread can reach
            // its handler.
            RequestCommand.send4StringCommon(new TokenResponseListener(this, uid, token), new RequestUtils.ErrorLogListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoginManager.progressDialog.dismiss();
                    LoginManager.errorDialog.showMessage(AppHelper.getString(StringIds.loginErrorMessage));
                    LoginManager.loginCallback.setPageIndex(1);
                }
            }, AppHelper.getString(StringIds.loginSessionUrl), "uid=" + uid + "&region=" + LoginManager.loginServer + "&token=" + token);
        }
    }

}
