/*
 * Builds request objects that pair a method name with a Parameter carrying an app id, an optional
 * action and a list of product ids; the Converter interface in this package turns such a request
 * into JSON. Both classes are created only through their static factories, and their fields are
 * final.
 */
package com.norvilix.tomokidsPororoKor.purchase.tstore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
    public final String method;
    public final Parameter param;

    private CommandRequest(String method, Parameter param)
    {
        this.method = method;
        this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param)
    {
        return new CommandRequest(method, param);
    }

    public static class Parameter
    {
        public final String appid;
        public final String action;
        public final List<String> product_id;

        private Parameter(String appid, String action, String... pids)
        {
            product_id = new ArrayList<String>();
            this.appid = appid;
            this.action = action;
            // A null varargs array leaves the list empty, while null elements inside the array are
            // added as they are.
            if (pids != null)
            {
                for (String arg : pids)
                    this.product_id.add(arg);
            }
        }

        private Parameter(String appid, String... pids)
        {
            product_id = new ArrayList<String>();
            this.appid = appid;
            this.action = null;
            if (pids != null)
            {
                for (String arg : pids)
                    this.product_id.add(arg);
            }
        }

        public static Parameter makeParam(String appid, String... pids)
        {
            return new Parameter(appid, pids);
        }

        /**
         * Needs an explicit String[] for the ids: a call with three plain Strings resolves to the
         * varargs overload above, so the second String becomes a product id and action stays null.
         */
        public static Parameter makeParam(String appid, String action, String[] pids)
        {
            return new Parameter(appid, action, pids);
        }
    }
}
