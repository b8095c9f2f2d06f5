-- Tables of the scheduler, in the database of financeDataSource (quartz_dataSource); run at start.
CREATE TABLE IF NOT EXISTS schedule_job (
  job_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  job_name VARCHAR(200),
  job_param TEXT,
  log_level INT,
  company_id BIGINT,
  cron_expression VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS instruction (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  company_id BIGINT,
  instruction_code VARCHAR(100),
  instruction_name VARCHAR(200),
  from_data_source VARCHAR(100),
  from_data_source_text TEXT,
  to_data_source VARCHAR(100),
  to_data_source_text TEXT,
  is_single INT DEFAULT 0,
  is_available VARCHAR(2) DEFAULT '1',
  UNIQUE KEY uk_instruction_code (instruction_code)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS task_instruction_relation (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  task_id BIGINT NOT NULL,
  instruction_id BIGINT NOT NULL,
  seq_no INT DEFAULT 0,
  is_available INT DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS task_execute_log (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  task_id BIGINT,
  batch_id VARCHAR(64),
  company_id BIGINT,
  type INT,
  is_manual INT,
  seq_no INT,
  instruction_id BIGINT,
  day_time VARCHAR(8),
  comment VARCHAR(4000),
  status VARCHAR(10),
  elapsed_time BIGINT,
  affected_rows INT,
  failed_params TEXT,
  update_time DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS datasource (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  remark VARCHAR(500)
) DEFAULT CHARSET=utf8mb4;
