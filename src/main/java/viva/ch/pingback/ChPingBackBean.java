/*
 * Holds one ping-back event: a trace id, source, current and target codes, a creation time and an
 * optional extra bag that is attached afterwards.
 */
package viva.ch.pingback;

/**
 * Ping back 记录 Bean.
 */
public class ChPingBackBean {

    private String trace_id;

    private String source;        // 来路，上一个流程业务

    private String current;     // 当前业务编码

    private String target;      // 指向业务

    /**
     * Null until setJsonBeanExtra is called.
     */
    private ChPingBackExtra jsonBeanExtra;
    
    private long stamp;

    public ChPingBackBean(String trace_id, String source, String current,String target) {
        super();
        // Null codes become empty strings, so the four getters never return null.
        this.trace_id = (trace_id == null)? "":trace_id;
        this.source = (source == null)? "":source;
        this.current =(current == null)? "":current;
        this.target = (target == null)? "":target;
        // The stamp is fixed when the bean is built, not when it is later serialized.
        this.stamp = System.currentTimeMillis();
    }

    public String getTrace_id() {
        return trace_id;
    }

    public String getSource() {
        return source;
    }

    public String getCurrent() {
        return current;
    }

    public String getTarget() {
        return target;
    }
    
    public long getStamp() {
        return stamp;
    }


    public ChPingBackExtra getJsonBeanExtra() {
        return jsonBeanExtra;
    }

    public void setJsonBeanExtra(ChPingBackExtra mjsonBeanExtra) {
        this.jsonBeanExtra = mjsonBeanExtra;
    }
}
