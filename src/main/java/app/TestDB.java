/*
 * Wraps JDBC access to a MySQL database holding a game's user table and an app-info log. Every
 * public method opens a fresh connection through getConnection (or the same driver call inline),
 * runs one or two statements, closes the connection, and reports failure as an empty string or a
 * zero instead of throwing. Results are flattened into delimited strings, with fields joined by
 * ";" and rows by "|" or a caller-chosen separator. All methods are static synchronized, so calls
 * serialize on the class lock and the shared static connection field is only assigned under that
 * lock.
 */
package app;

import android.os.Build;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class TestDB {
	/**
	 * Holds the most recently opened connection; getConnection, pkCreateUser and getConn each
	 * overwrite it, while the query methods work on their own local copy.
	 */
	public static Connection connection = null; 
	/**
	 * Connection settings come from system properties and fall back to the built-in defaults when
	 * a property is unset.
	 */
	public static String url=System.getProperty("db.url", "jdbc:mysql://cdb.example:10060/mysql?characterEncoding=UTF-8");
	public static String user=System.getProperty("db.user", "root"); 
	public static String password=System.getProperty("db.password", "YOUR_DB_PASSWORD");
	/**
	 * Filled by getConn with the myapps rows, fields joined by ";" and rows by "|"; it stays null
	 * until getConn gets that far.
	 */
	public static String myapps;
	public static void main(String[] args) { 
		// Manual check: prints the top-ten ranking string, or an empty line when the database
		// can't be reached.
		System.out.println(PkRanking());
	} 
	/**
	 * Runs a SELECT and joins columns with ";" and rows with the separator; for rows (a,1),(b,2)
	 * and "|" it builds "a;1|b;2|" and then drops the last character, returning "a;1|b;2". It
	 * returns "" when there is no connection or the query throws.
	 */
	public static synchronized String MyQuery(String sql,String separator){
		String s="";
		String rv="";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rv;
		try { 
			Statement stmt=cn.createStatement();
			ResultSet rs=stmt.executeQuery(sql); 
			ResultSetMetaData md=rs.getMetaData();
			int cc=md.getColumnCount();
			while (rs.next()) {
				for(int i=1;i<=cc;i++)
					s=s+rs.getString(i)+";";
				// Swaps the row's trailing ";" for the separator; this relies on the row having at
				// least one column, since it always cuts one character.
				s=s.substring(0,s.length()-1)+separator;
			} 
			// drop the trailing separator; an empty result stays empty
			rv=s.isEmpty() ? "" : s.substring(0,s.length()-1);
			stmt.close(); 
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
		} 
		return rv; 
	}  
	/**
	 * Executes a statement and returns "1" once execute completes, or "0" when there is no
	 * connection or an SQLException is thrown.
	 */
	public static synchronized String MyUpdate(String sql){ 
		String rv="0";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rv;
		try { 
			Statement stmt=cn.createStatement();
			stmt.execute(sql); 
			rv="1"; 
			stmt.close(); 
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
		} 
		return rv; 
	} 
	/**
	 * Behaves exactly like MyUpdate: "1" on completed execution, "0" on no connection or
	 * SQLException.
	 */
	public static synchronized String MyInsert(String sql){ 
		String rv="0";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rv;
		try { 
			Statement stmt=cn.createStatement();
			stmt.execute(sql); 
			rv="1"; 
			stmt.close(); 
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
		} 
		return rv; 
	} 
	/**
	 * Returns the json column for the matching serino, or "" when no row matches or on failure; a
	 * matching row whose json is NULL yields null.
	 */
	public static synchronized String PkShip(String myid){  
		String rsv="";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rsv;
		try { 
			PreparedStatement sm = cn.prepareStatement("select u.json from spacewarusers u where u.serino=?"); 
			sm.setString(1,myid);
			ResultSet rs=sm.executeQuery(); 
			if (rs.next()) {
				rsv=rs.getString("json");
			} 
			sm.close();
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
		} 
		return rsv;  
	} 
	/**
	 * Top ten by score as "name;score" rows joined by "|"; rows (ann,5),(bo,3) give "ann;5|bo;3".
	 * An empty table or a failure gives "".
	 */
	public static synchronized String PkRanking(){  
		String rsv="";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rsv;
		try { 
			Statement sm = cn.createStatement(); 
			ResultSet rs=sm.executeQuery("select t.username,t.score from spacewarusers t order by score desc limit 10"); 
			while (rs.next())
				rsv = rsv+rs.getString("username")+";"+rs.getString("score")+"|";
			// The guard keeps substring(0,-1) from running on an empty result.
			if (!rsv.isEmpty())
				rsv = rsv.substring(0,rsv.length()-1);
			sm.close();
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
		} 
		return rsv;  
	} 
	
	/**
	 * Gives the winner +1 and the loser -1, each appending "<NOW()> vs <opponent name> +1;" or
	 * "-1;" to history. The two updates run separately, so if the second throws, the first has
	 * already been applied and 0 is returned.
	 */
	public static synchronized int PkOver(String win,String win_name,String los,String los_name){  
		Connection cn= TestDB.getConnection();
		if(cn==null) return 0;
		try { 
			PreparedStatement sm = cn.prepareStatement("update spacewarusers set score=score+1,history=CONCAT(history,NOW(),' vs ',?,' +1;') where serino=?");
			// String.valueOf binds a null name as the text "null" rather than SQL NULL, which
			// would turn the whole CONCAT result into NULL.
			sm.setString(1,String.valueOf(los_name));
			sm.setString(2,win);
			sm.executeUpdate();
			sm.close();
			sm = cn.prepareStatement("update spacewarusers set score=score-1,history=CONCAT(history,NOW(),' vs ',?,' -1;') where serino=?");
			sm.setString(1,String.valueOf(win_name));
			sm.setString(2,los);
			sm.executeUpdate();
			sm.close();
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
			return 0;
		} 
		return 1;  
	} 
	/**
	 * Picks up to ten random users with a positive score and non-null json, as
	 * "username;serino;score;json" rows joined by "|"; "" when none match or on failure.
	 */
	public static synchronized String PkGetCommanderLst(){
		String rsv="";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rsv;
		try { 
			Statement sm = cn.createStatement(); 
			ResultSet rs=sm.executeQuery(" select t.username,t.serino,t.json,t.score from spacewarusers t where t.score>0 and t.json is not null ORDER BY rand() LIMIT 10"); 
			while (rs.next())
				rsv = rsv+rs.getString("username")+";"+rs.getString("serino")+";"+rs.getString("score")+";"+rs.getString("json")+"|";
			if (!rsv.isEmpty())
				rsv = rsv.substring(0,rsv.length()-1);
			sm.close();
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
		} 
		return rsv;  
	}
	/**
	 * Overwrites json for the given serino and returns 1 even when no row matched, because the
	 * update count is never read.
	 */
	public static synchronized int PkExpidition(String myid,String clo,String json){  
		Connection cn= TestDB.getConnection();
		if(cn==null) return 0;
		try { 
			PreparedStatement sm = cn.prepareStatement("update spacewarusers set json=? WHERE serino=?");
			sm.setString(1,json);
			sm.setString(2,myid);
			sm.execute();
			sm.close();
			cn.close();
		} catch (SQLException e) {  
			try { cn.close(); } catch (SQLException e1) { }
			return 0;
		} 
		return 1;
	} 
	
	/**
	 * Inserts the user, or updates username when the insert hits a duplicate key. It opens its
	 * connection inline rather than through getConnection, with the same 0-on-failure outcome.
	 */
	public static synchronized int pkCreateUser(String uname,String serin){ 
		try {
			Class.forName("com.mysql.jdbc.Driver");
			connection = DriverManager.getConnection(url,user,password);
		} catch (ClassNotFoundException e1) {
			return 0;
		} catch (SQLException e1) {
			return 0;
		}
		try {
			PreparedStatement sm = connection.prepareStatement("INSERT INTO spacewarusers(serino,username) VALUE(?,?) ON DUPLICATE KEY UPDATE username= ?");
			sm.setString(1,serin);
			sm.setString(2,uname);
			sm.setString(3,uname);
			sm.execute();
			sm.close();
			connection.close();
			return 1;
		} catch (SQLException e) { 
			try { connection.close(); } catch (SQLException e1) { }
			return 0;
		} 
	} 
	
	
	/**
	 * Returns "username|score|history|rank", where rank counts users whose score is at least this
	 * user's; a user with score 7 and three users at 7 or above gives "...|7|...|3". With no
	 * matching row, score stays "0" and the result is just "|N", N counting users with score at
	 * least 0.
	 */
	public static synchronized String PkLoadUser(String serin){  
		String rv="";
		Connection cn= TestDB.getConnection();
		if(cn==null) return rv;
		try { 
			PreparedStatement sm = cn.prepareStatement("select t.username,t.score,t.history from spacewarusers t where t.serino=?");
			sm.setString(1,serin);
			ResultSet rs=sm.executeQuery();
			String score="0";
			if (rs.next()) {
				score=rs.getString("score");
				rv=rs.getString("username")+"|"+score+"|"+rs.getString("history");
			}  
			PreparedStatement cs = cn.prepareStatement("select count(*) as c from spacewarusers u where u.score>=?");
			cs.setString(1,score);
			rs=cs.executeQuery();
			if (rs.next()) {
				rv=rv+"|"+rs.getString("c");
			}
			cs.close();
			sm.close();
			cn.close();
		} catch (SQLException e) {
			try { cn.close(); } catch (SQLException e1) { }
		}  
		return rv;
	} 
	/**
	 * Loads the MySQL driver and opens a new connection on every call, storing it in the static
	 * field; every caller checks for the null returned on failure and closes what it gets.
	 */
	public static synchronized Connection getConnection() {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			connection = DriverManager.getConnection(url,user,password);
		}  catch (SQLException e1) {
			return null; 
		} catch (ClassNotFoundException e1) {
			return null;
		}
		return connection; 
	} 
	/**
	 * Logs an app launch: takes the first client host from the server's process list, appends the
	 * device model, inserts a row into appinfo, then loads the myapps catalogue ordered by orderno
	 * into myapps. Any SQLException leaves myapps unchanged.
	 */
	public static synchronized void getConn(String appname,String devied,String country,String truename,String plat,String ad,String adtime) { 
		try {
			Class.forName("com.mysql.jdbc.Driver");
			connection = DriverManager.getConnection(url,user,password);//获取连接对象 
		}  catch (SQLException e1) { 
			return;
		} catch (ClassNotFoundException e1) {
			return;
		}
		if(connection==null) return;
		String s="";
		try {
			Statement stmt = connection.createStatement(); 
			ResultSet rps= stmt.executeQuery("select DISTINCT SUBSTRING_INDEX(host,':',1) as ip from information_schema.processlist group by ip"); 
			String ip="127.0.0.1";
			if (rps.next())
				ip = rps.getString("ip");
			PreparedStatement ins = connection.prepareStatement("insert into appinfo(ip,appname,countryno,truename,plat,ad,adtime) values(?,?,?,?,?,?,?)");
			ins.setString(1,ip +" "+Build.MODEL);
			ins.setString(2,appname);
			ins.setString(3,country);
			ins.setString(4,truename);
			ins.setString(5,plat);
			ins.setString(6,ad);
			ins.setString(7,adtime);
			ins.execute();
			ins.close();
			// Running a new query on stmt closes the ResultSet it returned before, so rps is
			// simply reassigned.
			rps= stmt.executeQuery("select * from myapps order by orderno");  
			while (rps.next()) {
				s=s+rps.getString("appname")+";"+rps.getString("intro")+";"+rps.getString("iconpath")+";"+rps.getString("path1")+"|";
			} 
			myapps=s.isEmpty() ? "" : s.substring(0,s.length()-1);
			stmt.close(); 
			connection.close();
		} catch (SQLException e) { 
			try { connection.close(); } catch (SQLException e1) { }
		} 
	} 
}
