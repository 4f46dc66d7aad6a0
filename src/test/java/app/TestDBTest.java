/*
 * Checks TestDB's static helpers against a live spacewarusers table, each test starting from the
 * @Before users Ann (s1) and Bob (s2), both at score 0. TestDB.url and TestDB.connection are
 * static and shared by every test, so a test that changes the url must put it back.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

// Runs against the MariaDB that .ci/run starts (db.url, db.user, db.password from the pom).
public class TestDBTest {
	@Before
	public void noUsers() {
		// The delete is expected to answer "1" whether it removes no rows or many, so "1" means
		// the statement ran, not a row count.
		assertEquals("1", TestDB.MyUpdate("delete from spacewarusers"));
		TestDB.pkCreateUser("Ann", "s1");
		TestDB.pkCreateUser("Bob", "s2");
	}

	@Test
	public void mainPrintsTheRanking() {
		// The winner's serial and name come first, so Bob goes to 1 and Ann to -1; main prints
		// these as name;score pairs, best first, joined by '|'.
		TestDB.PkOver("s2", "Bob", "s1", "Ann");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints rather than returns, so System.out is swapped for a buffer and put back in
		// the finally even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			TestDB.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("Bob;1|Ann;-1", printed.toString().trim());
	}

	@Test
	public void rankingKeepsTheTenBest() {
		// That makes eleven users. After u11 beats Ann, u11 has 1, nine users have 0 and Ann has
		// -1, so the ten best start with u11 and Ann is the one cut.
		for (int n = 3; n <= 11; n++)
			TestDB.pkCreateUser("u" + n, "s" + n);
		TestDB.PkOver("s11", "u11", "s1", "Ann");
		String[] ten = TestDB.PkRanking().split("\\|");
		assertEquals(10, ten.length);
		assertEquals("u11;1", ten[0]);
		assertFalse(TestDB.PkRanking().contains("Ann"));
	}

	@Test
	public void queryJoinsColumnsAndRowsAndAnswersEmptyForNoRows() {
		assertEquals("s1;Ann;0|s2;Bob;0", TestDB.MyQuery("select serino,username,score from spacewarusers order by serino", "|"));
		assertEquals("", TestDB.MyQuery("select serino from spacewarusers where score>0", "|"));
	}

	@Test
	public void updateAndInsertAnswerOneWhenDoneAndZeroWhenFailed() {
		assertEquals("1", TestDB.MyInsert("insert into spacewarusers(serino,username) values('s3','Cid')"));
		// The second insert of s3 is expected to fail and answer "0" rather than throw.
		assertEquals("0", TestDB.MyInsert("insert into spacewarusers(serino,username) values('s3','Cid')"));
		assertEquals("1", TestDB.MyUpdate("update spacewarusers set username='Dan' where serino='s3'"));
		assertEquals("0", TestDB.MyUpdate("update nosuchtable set x=1"));
		assertEquals("Dan", TestDB.MyQuery("select username from spacewarusers where serino='s3'", "|"));
	}

	@Test
	public void createUserAgainRenames() {
		assertEquals(1, TestDB.pkCreateUser("Anna", "s1"));
		assertEquals("s1;Anna|s2;Bob", TestDB.MyQuery("select serino,username from spacewarusers order by serino", "|"));
	}

	@Test
	public void loadUserRanksCountingTies() {
		TestDB.pkCreateUser("Cid", "s3");
		TestDB.pkCreateUser("Dan", "s4");
		TestDB.PkOver("s1", "Ann", "s3", "Cid");
		// The answer reads name|score|history|rank. Ann has 1, Cid -1, and Bob and Dan 0; Bob's
		// rank is 3 because his tie with Dan counts against him, as does Ann's higher score.
		assertEquals("Bob|0||3", TestDB.PkLoadUser("s2"));
	}

	@Test
	public void expeditionSavesTheShipThatShipReads() {
		assertEquals(1, TestDB.PkExpidition("s1", "red", "{\"ships\":3}"));
		assertEquals("{\"ships\":3}", TestDB.PkShip("s1"));
	}

	@Test
	public void commanderListLeavesOutNoScoreAndNoShip() {
		TestDB.pkCreateUser("Cid", "s3");
		TestDB.PkOver("s1", "Ann", "s3", "Cid");
		TestDB.PkOver("s2", "Bob", "s3", "Cid");
		TestDB.PkExpidition("s1", "red", "{}");
		TestDB.PkExpidition("s3", "red", "{}");
		// Bob has a score of 1 but no ship, and Cid has a ship but -2, so only Ann appears, as
		// name;serino;score;ship.
		assertEquals("Ann;s1;1;{}", TestDB.PkGetCommanderLst());
	}

	@Test
	public void overScoresAndWritesBothHistories() {
		assertEquals(1, TestDB.PkOver("s1", "Ann", "s2", "Bob"));
		String[] ann = TestDB.PkLoadUser("s1").split("\\|");
		String[] bob = TestDB.PkLoadUser("s2").split("\\|");
		assertEquals("1", ann[1]);
		assertTrue(ann[2], ann[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d vs Bob \\+1;"));
		assertEquals("-1", bob[1]);
		assertTrue(bob[2], bob[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d vs Ann -1;"));
	}

	@Test
	public void unreachableDatabaseAnswersFailure() {
		String url = TestDB.url;
		// Nothing listens on port 1, and connection is set to null so the helpers cannot use the
		// connection earlier tests opened.
		TestDB.url = "jdbc:mysql://127.0.0.1:1/spacewar";
		TestDB.connection = null;
		try {
			assertEquals(0, TestDB.pkCreateUser("Ann", "s1"));
			assertEquals("", TestDB.MyQuery("select 1", "|"));
			assertEquals("0", TestDB.MyUpdate("delete from spacewarusers"));
			assertEquals("0", TestDB.MyInsert("insert into spacewarusers(serino,username) values('s3','Cid')"));
			assertEquals("", TestDB.PkShip("s1"));
			assertEquals("", TestDB.PkRanking());
			assertEquals(0, TestDB.PkOver("s1", "Ann", "s2", "Bob"));
			assertEquals("", TestDB.PkGetCommanderLst());
			assertEquals(0, TestDB.PkExpidition("s1", "red", "{}"));
			assertEquals("", TestDB.PkLoadUser("s1"));
		} finally {
			TestDB.url = url;
		}
	}
}
