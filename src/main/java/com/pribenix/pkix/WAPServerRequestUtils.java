package com.pribenix.pkix;

import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.CertRequestInfos;
import com.pribenix.pkix.cmp.NameValuePair;
import com.pribenix.pkix.cmp.WAPServerCertReqMessage;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class WAPServerRequestUtils extends WAPRequestUtils {
    /**
     * Server-specific Names which require a No Duplicates check.  This list is state-
     * independent.
     */
    private static final String[] NO_DUP_NAMES = {CERTIFICATE_TYPE, RETURN_URL};

    /**
     * Server-specific Names which are required to be present in the list of Request
     * parameters.  This list is state-independent.
     */
    private static final String[] REQUIRED_NAMES = {
    };

    static {
        // defaultPrefix is a static field inherited from the superclass, so this value is seen by
        // every class reading it once this class is initialized.
        defaultPrefix = SERVER_DEFAULT;
}

    /**
     * No public constructor
     */
    protected WAPServerRequestUtils() {
}

    /**
     * Private method which adds a single parameter to the set of Properties for
     * the certificate request.  If necessary, certain data is ignored or
     * converted to a standard form.
     *
     * @param nvPair the individual name/value pair.
     * @param props the Properties to be updated.
     * @param doNoDups if set to true, check for duplicates when processing this
     * name/value pair.
     */
    private static boolean addRequestParam(NameValuePair nvPair, Properties props, boolean doNoDups) {
        // A pair with a missing name or value is logged and rejected rather than stored.
        if ((nvPair == null) || (nvPair.getName() == null) || (nvPair.getValue() == null)) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2,
                    "PKIX_CorruptInfo",
                    new Object[]{
                nvPair == null ? null : nvPair.getName(),
                        nvPair == null ? null : nvPair.getValue()
}
);
            return false;
}

        // Names are lowercased and trimmed, values only trimmed, so " KeyUsage " and "keyusage"
        // land on the same key.
        String nameStr = nvPair.getName().getValue().toLowerCase().trim();
        String valueStr = nvPair.getValue().getValue().trim();
        // Log parameters are value first, then name.
        Object[] otherInfo = new Object[]{valueStr, nameStr};

        if (!checkRequired(nameStr, valueStr)) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, "PKIX_MissingInfo", new Object[]{nameStr});
            return false;
}

        // A name flagged for no duplicates skips the KeyUsage handling below and is stored as
        // given.
        if (doNoDups) {
            if (props.get(nameStr) != null) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, "PKIX_DuplicateInfo", otherInfo);
                return false;
}

            props.put(nameStr, valueStr);
} else if (nameStr.equals(KEY_USAGE)) {
            // KeyUsage may not be combined with KeyUsageBits.
            if (props.get(KEY_USAGE_BITS) != null) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, "PKIX_DuplicateInfo", otherInfo);
                return false;
}

            // Repeated KeyUsage values are joined with commas, e.g. an existing "1" plus a new
            // "04" gives "1,4".
            String currentValue = (String) props.get(nameStr);
            if (currentValue == null) {
                currentValue = "";
}

            Object convertedValue = null;
            try {
                // Parsing both rejects non-numeric values and normalizes them, so "04" is stored
                // as 4.
                convertedValue = new Integer(Integer.parseInt(valueStr));
                valueStr = ((currentValue.equals("")) ? "" : currentValue + ",") + convertedValue;
                props.put(nameStr, valueStr);
} catch (NumberFormatException e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, "PKIX_CorruptInfo", otherInfo);
                return false;
}
} else if (nameStr.equals(KEY_USAGE_BITS)) {
            // Make sure that there is not already a value for KeyUsage.
            if (props.get(KEY_USAGE) != null) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, "PKIX_DuplicateInfo", otherInfo);
                return false;
}

            try {
                // Separate the values.  We are doing this to check the format.
                int[] values = new int[0];
                // Tokens are parsed only to check the format; the stored value is the original
                // string, e.g. "1, 2" stays "1, 2" while "1,x" is rejected.
                StringTokenizer st = new StringTokenizer(valueStr, ",");
                while (st.hasMoreTokens()) {
                    values = (int[]) ArrayUtils.expand(values, values.length + 1);
                    values[values.length - 1] = Integer.parseInt(st.nextToken().trim());
}

                // An empty value has no tokens and is stored as an empty string; a later
                // KeyUsageBits replaces an earlier one.
                props.put(nameStr, valueStr);
} catch (NumberFormatException e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, "PKIX_CorruptInfo", otherInfo);
                return false;
}
} else {
            props.put(nameStr, valueStr);
}

        return true;
}

    /**
     * Checks for the presence of required values within the name/value pair.
     *
     * @param nameStr the name to be checked.
     * @param valueStr the value to be checked.
     * @return true if the set of values for this request is valid, false
     * otherwise.
     */
    public static boolean checkRequired(String nameStr, String valueStr) {
        // We need to check super's required fields first.
        if (!WAPRequestUtils.checkRequired(nameStr, valueStr)) {
            return false;
}

        // REQUIRED_NAMES is empty, so only the superclass rules apply here.
        for (int i = 0; i < REQUIRED_NAMES.length; i++) {
            if (nameStr.equals(REQUIRED_NAMES[i]) && ((valueStr == null) || valueStr.trim().equals(""))) {
                return false;
}
}

        return true;
}

    /**
     * For the Server, only the Certificate Type is displayed to the user.  This
     * list is state-independent.
     *
     * @param name the name of the parameter.
     * @return true if the Server should display the parameter, false otherwise.
     */
    public static boolean displayField(String name) {
        // Only the CERTIFICATE_TYPE field is displayed.
        if (name.equals(CERTIFICATE_TYPE)) {
            return true;
} else {
            return false;
}
}

    /**
     * Method to fill in Properties with any remaining required parameters,
     * using the global list of default parameter values (and hard-coded values if
     * necessary).
     *
     * @param props the Properties to be filled-in.
     * @return true if no errors occurred while filling in the parameters, false
     * otherwise.
     */
    public static boolean fillInDefaultParams(Properties props) {
        // The superclass must also be invoked.
        if (!WAPRequestUtils.fillInDefaultParams(props)) {
            return false;
}

        // Defaults fill only missing keys, so values taken from the request always win.
        if (props.get(CERTIFICATE_TYPE) == null) {
            // Try and get this value from the parameters first.
            String value = parameters.getStringProperty(defaultPrefix + CERTIFICATE_TYPE, X509_CERT);
            props.put(CERTIFICATE_TYPE, value.trim());
}

        if (props.get(RETURN_URL) == null) {
            // The default is the string "false".
            props.put(RETURN_URL, String.valueOf(false));
}

        printParams("PKIX_GetParams", props);

        return true;
}

    /**
     * Method to query the Server request for the required parameter values.
     *
     * @param msg the certificate request object to be queried for the
     * parameters.
     * @param props the Properties list to be created from this message.  The
     * caller should have instantiated Properties before calling this method.
     * @return true if the method was successful, and the Properties list is valid,
     * false otherwise.
     */
    public static boolean getRequestParams(WAPServerCertReqMessage msg, Properties props) {
        CertRequestInfos rawParams = msg.getCertRequestInfos();
        NameValuePair currentParam = null;
        boolean doNoDups = false;

        // A request with no parameters gets defaults only.
        if (rawParams != null) {
            for (int i = 0; i < rawParams.size(); i++) {
                currentParam = rawParams.getCertRequestInfo(i);
                // Some attributes must only be specified once.
                doNoDups = noDuplicates((currentParam.getName().getValue()).toLowerCase());
                // Processing stops at the first rejected pair, leaving props partly filled and
                // defaults not applied.
                if (!addRequestParam(currentParam, props, doNoDups)) {
                    return false;
}
}
}

        // Now, fill in defaults.
        return fillInDefaultParams(props);
}

    /**
     * Determines if the current name must not have any duplicate values.
     *
     * @param name the name to be checked.
     * @return true if the field must not contain any duplicates, false otherwise.
     */
    public static boolean noDuplicates(String name) {
        // Try the superclass first.
        if (WAPRequestUtils.noDuplicates(name)) {
            return true;
}

        for (int i = 0; i < NO_DUP_NAMES.length; i++) {
            if (name.equals(NO_DUP_NAMES[i])) {
                return true;
}
}

        // If we got this far, nothing was found.
        return false;
}

    /**
     * Method to set the parameter values within the Server certificate request.
     *
     * @param msg the certificate request object inside which to embed the data.
     * @param props the Properties to be set during this operation.
     * @return true if the method was successful, false otherwise.
     */
    public static boolean setRequestParams(WAPServerCertReqMessage msg, Properties props) {
        try {
            printParams("PKIX_SetParams", props);
            // All values will be stored as NameValuePair objects.
            CertRequestInfos rawParams = new CertRequestInfos();
            // A null props yields an empty parameter list rather than an error.
            if (props != null) {
                // Properties enumeration order is unspecified, so the pairs need not appear in the
                // order they were added.
                Enumeration paramEnum = props.keys();
                while (paramEnum.hasMoreElements()) {
                    String key = (String) paramEnum.nextElement();
                    // A non-String value throws ClassCastException, which is caught below and
                    // reported as false.
                    String value = (String) props.get(key);
                    rawParams.addCertRequestInfo(new NameValuePair(
                            new AsnUTF8String(key), new AsnUTF8String(value)
));
}
}

            // The parameter list goes into member index 1 of the request.
            msg.setValue(1, rawParams);

            return true;
} catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            return false;
}
}
}
