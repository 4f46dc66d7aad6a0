-- The tables that app.TestDB reads and writes, with only the columns it uses.
CREATE TABLE IF NOT EXISTS spacewarusers (
	serino VARCHAR(64) PRIMARY KEY,
	username VARCHAR(64),
	score INT NOT NULL DEFAULT 0,
	history TEXT NOT NULL DEFAULT '',
	json TEXT
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS appinfo (
	ip VARCHAR(255),
	appname VARCHAR(255),
	countryno VARCHAR(64),
	truename VARCHAR(255),
	plat VARCHAR(64),
	ad VARCHAR(255),
	adtime VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS myapps (
	appname VARCHAR(255),
	intro VARCHAR(1024),
	iconpath VARCHAR(1024),
	path1 VARCHAR(1024),
	orderno INT
) DEFAULT CHARSET=utf8mb4;
