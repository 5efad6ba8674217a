/*
 * Subclasses fix D by extending ChModelBase<X>, which keeps the type argument in the class
 * metadata where a parser can read it at run time.
 */
package viva.ch.model;

/**
 * 接口应答的公共部分 code、message、data（ChGsonUtil 解析；data 按子类给出的类型 D 解析）
 */
public class ChModelBase<D> {

    private int code;
    private String message;
    private D data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public D getData() {
        return data;
    }
}
