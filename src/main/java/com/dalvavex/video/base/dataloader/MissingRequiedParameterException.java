/*
 * Checked exception for a required query parameter that has no value. Its message is formatted
 * once, at construction, from the parameter name and the API name.
 */
package com.dalvavex.video.base.dataloader;

public class MissingRequiedParameterException extends Exception {

    private static final long serialVersionUID = 4021079757276906723L;
    private static final String messageFormat = "Missing Required Parameter %s for %s";
    private String parameterName;
    private String methodName;
    
    public MissingRequiedParameterException(String parameterName, String methodName) {
        super(String.format(messageFormat, parameterName, methodName));
        this.parameterName = parameterName;
        this.methodName = methodName;
    }
    
    public String getParameterName() {
        return parameterName;
    }
    
    /**
     * Changes only the field; the message built in the constructor keeps the old name.
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
    
    public String getMethodName() {
        return methodName;
    }
    
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
