/*
 * Defines a generic action contract: execute takes a context, a parameter map and a listener typed
 * to the action, with an overload adding a login flag; every listener reports failure through an
 * int code, and the default one also receives a result map.
 */
package viva.ch.base;

import android.content.Context;

import java.util.Map;

public interface IAction<T extends IAction.IResultListener> {
    
    public void execute(
            final Context context
            , Map<String, Object> params
            , final T resultListener
            );
    
    public void execute(
            final Context context
            , Map<String, Object> params
            , final T resultListener
            , boolean isNeedLogin
            );
    
    
    public interface IResultListener extends IFailListener
    {

    }
    
    public interface IFailListener {
        
        void onFail(int ret);
    }
    
    public interface IDefaultResultListener extends IResultListener, IFailListener {
        
        void onResult(Map<String, Object> result);
    }
}
