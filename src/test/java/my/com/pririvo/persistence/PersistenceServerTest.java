/*
 * Runs an AbstractDAO subclass against the H2 factory named h2test. buildFactory copies the
 * database files into the web app and creates the single Persistence that every VehicleDAO reads
 * from its static field; close shuts its factories before the files are removed. Each test starts
 * from an empty vehicle table and checks saving, updating and deleting, paging with criteria and
 * with QueryBuilder, native SQL read as arrays, beans or scalars, the text of a stored-procedure
 * call, unique scalars and rollback.
 */
package my.com.pririvo.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.WebApp;
import my.com.pririvo.util.JsonUtil;

import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.SQLGrammarException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A DAO on H2, its factory built by SessionFactoryManager from WEB-INF/db/h2test. A server test:
 * the factory files are found under WEB-INF.
 */
public class PersistenceServerTest {

    /**
     * Lists only h2test, the same factory name VehicleDAO returns.
     */
    static class Persistence extends BasePersistenceUtil {
        @Override
        public String[] getFactoryNames() {
            return new String[] { "h2test" };
        }
    }

    static class VehicleDAO extends AbstractDAO {
        static Persistence persistence;

        @Override
        protected String getFactoryName() {
            return "h2test";
        }

        @Override
        protected BasePersistenceUtil getPersistenceUtil() {
            return persistence;
        }
    }

    private static final CriteriaMethod<Vehicle> ALL = session -> session.createCriteria(Vehicle.class);
    private static final CriteriaMethod<Vehicle> AMINAH = session -> session.createCriteria(Vehicle.class)
            .add(Restrictions.eq("owner", "aminah"));

    private final VehicleDAO dao = new VehicleDAO();

    @BeforeClass
    public static void buildFactory() throws Exception {
        // Must come before Persistence is made and before any DAO call, since the factory files
        // are read from WEB-INF/db.
        WebApp.copy(WebApp.testPath("webapp/WEB-INF/db"), "db");
        VehicleDAO.persistence = new Persistence();
    }

    @AfterClass
    public static void close() throws Exception {
        // Closes the factories while their files still exist.
        VehicleDAO.persistence.closeAll();
        WebApp.remove();
    }

    @Before
    public void emptyTable() throws Exception {
        // Runs before each test so rows saved by one test never reach the next.
        dao.runTransaction((session, transaction) -> session.createSQLQuery("DELETE FROM vehicle").executeUpdate());
    }

    private static <T> QueryMethod<T> query(final QueryBuilder queryBuilder) {
        return new QueryMethod<T>() {
            @Override
            public QueryBuilder initQueryBuilder() {
                return queryBuilder;
            }
        };
    }

    private static List<String> plates(List<Vehicle> vehicles) {
        List<String> plates = new ArrayList<String>();
        for (Vehicle vehicle : vehicles) {
            plates.add(vehicle.getPlateNo());
        }
        return plates;
    }

    @Test
    public void daoSavesUpdatesDeletesAndPages() throws Exception {
        Vehicle first = new Vehicle("WXY 1", "aminah", 30);
        // save returns the generated key, here an Integer.
        assertEquals(Integer.class, dao.save(first).getClass());
        dao.save(new Vehicle("WXY 2", "aminah", 60));
        dao.save(new Vehicle("WXY 3", "aminah", 90));
        dao.saveOrUpdate(new Vehicle("BKL 4", "chong", 15));
        first.setMinutes(120);
        dao.update(first);

        // After the update the owner's rows hold 120, 60 and 90 minutes; sorted down that is WXY
        // 1, WXY 3, WXY 2, and start 1 with size 2 gives WXY 3 and WXY 2, while total still counts
        // all three.
        JsonObject page = JsonParser.parseString(JsonUtil.toJson(dao.getBeanList(AMINAH, 1, 2, "minutes:DESC"))).getAsJsonObject();
        assertEquals(3, page.get("total").getAsInt());
        JsonArray list = page.getAsJsonArray("list");
        assertEquals(2, list.size());
        assertEquals("WXY 3", list.get(0).getAsJsonObject().get("plateNo").getAsString());
        assertEquals("WXY 2", list.get(1).getAsJsonObject().get("plateNo").getAsString());

        // Column aliases name the bean properties, so rows become Vehicle objects.
        QueryMethod<Vehicle> longest = query(new QueryBuilder().select("plate_no", "plateNo").select("minutes", "minutes")
                .from("vehicle").where("owner = :owner", "aminah").sort("minutes:DESC"));
        // Start 0 puts the row with 120 minutes first.
        page = JsonParser.parseString(JsonUtil.toJson(dao.getBeanList(longest, Vehicle.class, 0, 2))).getAsJsonObject();
        assertEquals(3, page.get("total").getAsInt());
        assertEquals("WXY 1", page.getAsJsonArray("list").get(0).getAsJsonObject().get("plateNo").getAsString());
        assertEquals(120, page.getAsJsonArray("list").get(0).getAsJsonObject().get("minutes").getAsInt());

        dao.delete(AMINAH);
        assertEquals(List.of("BKL 4"), plates(dao.getList(ALL)));
    }

    @Test
    public void queryBuilderBindsValuesAndDropsUnsafeSortText() throws Exception {
        dao.save(new Vehicle("WXY 1", "aminah", 30));
        dao.save(new Vehicle("BKL 4", "chong", 30));
        dao.save(new Vehicle("JJJ 5", "devi", 45));

        // An array value binds the IN list; a clause whose value is null is dropped unless its
        // third argument is true; in the sort text the entry holding a semicolon is dropped and an
        // entry with no direction gets ASC.
        QueryBuilder builder = new QueryBuilder().select("plate_no", "plateNo").from("vehicle", "v")
                .where("v.owner IN (:owners)", new Object[] { "aminah", "chong", "devi" })
                .where("v.minutes > :minutes", null)
                .where("(:plate IS NULL OR v.plate_no = :plate)", null, true)
                .sort("minutes:DESC,plate_no; DROP TABLE vehicle,plate_no");
        assertEquals("SELECT plate_no AS plateNo FROM vehicle AS v WHERE v.owner IN (:owners) AND (:plate IS NULL OR "
                + "v.plate_no = :plate) ORDER BY  minutes DESC, plate_no ASC", builder.getQueryString(false));
        // The count form keeps the WHERE clauses but has no ORDER BY.
        assertEquals("SELECT COUNT(*) FROM vehicle AS v WHERE v.owner IN (:owners) AND (:plate IS NULL OR v.plate_no = :plate)",
                builder.getQueryString(true));
        assertTrue(builder.hasTable("VEHICLE x"));
        assertTrue(builder.doesntHaveTable("parking"));

        // JJJ 5 has 45 minutes; BKL 4 and WXY 1 tie at 30 and are then ordered by plate_no.
        assertEquals(List.of("JJJ 5", "BKL 4", "WXY 1"), plates(dao.getList(query(builder), Vehicle.class)));
        // With a value and the flag true, the clause binds it and one row matches.
        assertEquals(1, dao.getList(query(new QueryBuilder().select("plate_no", "plateNo").from("vehicle")
                .where("plate_no = :plate", "BKL 4", true))).size());
    }

    @Test
    public void nativeSqlAndStoredProcedureCalls() throws Exception {
        dao.save(new Vehicle("WXY 1", "aminah", 30));
        dao.save(new Vehicle("BKL 4", "chong", 15));
        String sql = "SELECT plate_no AS plateNo, minutes FROM vehicle WHERE minutes >= :minutes ORDER BY minutes";

        // Each Object[] holds the selected columns; ordered by minutes, the first is BKL 4 at 15.
        List<Object[]> rows = dao.getList(query -> query.setParameter("minutes", 10), sql, Object[].class);
        assertArrayEquals(new Object[] { "BKL 4", 15 }, rows.get(0));
        // At 20 minutes only WXY 1 qualifies; with Vehicle.class the aliases fill its properties.
        assertEquals(List.of("WXY 1"), plates(dao.getList(query -> query.setParameter("minutes", 20), sql, Vehicle.class)));
        // A single-column query with no parameters maps straight to strings.
        assertEquals(List.of("BKL 4", "WXY 1"), dao.getList(query -> { }, "SELECT plate_no FROM vehicle ORDER BY plate_no", String.class));

        // H2 has no "exec": the call reaches the database as the code builds it, and fails there.
        SQLGrammarException e = assertThrows(SQLGrammarException.class, () -> dao.callUpdate("end_parking", 7, "WXY 1"));
        // One ? per argument after the procedure name, so two arguments give two.
        assertEquals("exec end_parking ?, ?", e.getSQL());
    }

    @Test
    public void uniqueScalarIsReturnedAsItIs() throws Exception {
        dao.save(new Vehicle("BKL 4", "chong", 15));
        // A single selected column comes back as its own value, not wrapped in an array.
        assertEquals("BKL 4", dao.getUnique(query(new QueryBuilder().select("plate_no").from("vehicle")), String.class));
    }

    @Test
    public void failedTransactionIsRolledBack() throws Exception {
        // runTransaction passes the exception on to the caller.
        assertThrows(IllegalStateException.class, () -> dao.runTransaction((session, transaction) -> {
            session.save(new Vehicle("WXY 1", "aminah", 30));
            // flush sends the insert to the database before the throw, so the empty table below
            // shows it was rolled back.
            session.flush();
            throw new IllegalStateException("meter broken");
        }));
        assertEquals(0, dao.getList(ALL).size());
    }
}
