/*
 * Declares adding, deleting and checking for un-collect records, each keyed by a delect id.
 */
package viva.ch.db;

public interface UnCollectDAO {

    boolean addUnCollect(String articleId, String delectId, String catTypeId);
    
    boolean deleteUnCollect(String delectId);
    
    boolean selectUnCollect(String delectId);
    
}
