/*
 * Static factory that builds a new DAO implementation on every call and caches nothing, so two
 * calls never share an instance or its fields, such as the legacy database handle of
 * CollectDAOSqlImpl.
 */
package viva.ch.db;

public final class DAOFactory
{
    public static DownloadDAO getDownloadDAO()
    {
        return new DownloadDAOImpl();
    }

    public static UserDAO getUserDAO()
    {
        return new UserDAOImpl();
    }

    public static MessageCenterDAO getMessageCenterDAO()
    {
        return new MessageCenterDAOImpl();
    }

    public static CollectDAO getCollectDAO()
    {
        return new CollectDAOSqlImpl();
    }

    public static ContributeDAO getContributeDAO()
    {
        return new ContributeDAOImpl();
    }

    public static SubscriptionDAO getSubscriptionDAO()
    {
        return new SubscriptionDAOImpl();
    }

    public static HotArticleDAO getHotArticleDao()
    {
        return new HotArticleDaoSqlImpl();
    }

    public static UnCollectDAO getUnCollectDAO()
    {
        return new UnCollectDAOSqlImpl();
    }
}
