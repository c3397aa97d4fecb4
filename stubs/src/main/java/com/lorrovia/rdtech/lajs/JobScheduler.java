/*
 * Stand-in for the maker's batch job scheduler, as far as the CGI stand-ins jobrun.exe and
 * xjobctrl.exe hand it work: it keeps the GEN queuedjob records (the next job number in the
 * status-80 record), runs a job's steps by writing one print file per step below
 * $LAWDIR/print/<owner>/<job>/<step> with its userrpt record, and writes the job log
 * $LAWDIR/system/joblog/<job>.<number>. Beside each print file (pages separated by form feeds) it
 * writes its detail file <base>.dtl: one line "<page>,<line>" for each line of the print file, with
 * a form feed before it on the first line of each page (the first line of the file begins page 1),
 * then "<pages>,<lines>". It has no clock: a job runs when it is run immediately
 * or recovered; "run" marks it running (0) and "finish" completes it (63).
 * Database URL: system property lawson.db.url (the CGI stand-ins pass LAJSDBURL).
 *
 *   java com.lorrovia.rdtech.lajs.JobScheduler submit <owner> <job> [<queue> [<date> [<time>]]]
 *                                              run <jobnumber> [<queue>] | finish <jobnumber>
 *                                              kill <jobnumber> | recover <jobnumber>
 * Prints the message its caller parses.
 */
package com.lorrovia.rdtech.lajs;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JobScheduler {
    static final String DEFAULT_QUEUE = "**********";
    static final int RUNNING = 0, WAITING = 30, WAITING_ON_TIME = 32, WAITING_RECOVERY = 33,
            NEEDS_RECOVERY = 34, COMPLETED = 63, NEXT_NUMBER = 80;

    private final DBDataArea gen;
    private final DBFile queued;
    private final int qjbset1;

    JobScheduler() throws IOException {
        gen = DBDataArea.open("GEN", "LAJS", DBUser.makeUser(System.getProperty("user.name")));
        queued = gen.openFile("QUEUEDJOB", 0, 4);
        qjbset1 = queued.getIndexNbr("QJBSET1");
    }

    public static void main(String[] args) throws IOException {
        JobScheduler s = new JobScheduler();
        try {
            String a = args.length > 0 ? args[0] : "";
            if ("submit".equals(a) && args.length >= 3) {
                System.out.println(s.submit(args[1], args[2], arg(args, 3), arg(args, 4), arg(args, 5)));
            } else if ("run".equals(a) && args.length >= 2) {
                System.out.println(s.run(args[1], arg(args, 2)));
            } else if ("finish".equals(a) && args.length >= 2) {
                s.finish(args[1]);
            } else if ("kill".equals(a) && args.length >= 2) {
                System.out.println(s.kill(args[1]));
            } else if ("recover".equals(a) && args.length >= 2) {
                System.out.println(s.recover(args[1]));
            } else {
                System.out.println("<ERROR>Error: usage: submit|run|finish|kill|recover</ERROR>");
            }
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        } finally {
            s.gen.close();
        }
    }

    private static String arg(String[] args, int i) {
        return args.length > i ? args[i].trim() : "";
    }

    /** a new waiting queuedjob record for a defined job; its number, or an error text */
    String submit(String owner, String job, String queue, String date, String time) throws IOException {
        DBFile jobs = gen.openFile("JOB", 0);
        DBFile steps = gen.openFile("JOBSTEP", 0);
        if (jobs.find(jobs.getIndexNbr("JOBSET1"), keys(jobs, "JOBSET1", owner, job)) == null) {
            return "<ERROR>Job Submit Failed: Unable to find job " + job + " of USER " + owner + "</ERROR>";
        }
        int jst = steps.getIndexNbr("JSTSET2");
        DBRecord first = steps.firstRange(jst, keys(steps, "JSTSET2", owner, job));
        if (first == null) {
            return "<ERROR>Job Submit Failed: No Jobstep records for job " + job + "</ERROR>";
        }
        if (queue.length() == 0) {
            queue = DEFAULT_QUEUE;
        }
        DBFile queues = gen.openFile("JOBQUEUE", 0, 4);
        DBKey[] queueKey = keys(queues, "JQESET1", queue);
        if (queues.find(queues.getIndexNbr("JQESET1"), queueKey) == null) {
            if (!DEFAULT_QUEUE.equals(queue)) {
                return "<ERROR>Job Submit Failed: Job queue " + queue + " not found</ERROR>";
            }
            // the scheduler's default queue: active, 25 jobs at a time
            DBRecord q = queues.newRecord();
            put(queues, q, "JOBQUEUE", DEFAULT_QUEUE);
            put(queues, q, "MJOBS", "25");
            put(queues, q, "STATUS", "1");
            put(queues, q, "NICEVALUE", "30");
            try {
                queues.insert(q);
            } catch (Exception e) {
                return "<ERROR>Job Submit Failed: " + e.getMessage() + "</ERROR>";
            }
        }
        gen.beginTransaction();
        try {
            DBRecord next = queued.firstRange(qjbset1, null,
                    queued.getFilter("STATUS = ?", new String[] {String.valueOf(NEXT_NUMBER)}));
            long nbr = next == null ? 1 : Long.parseLong(get(queued, next, "JOBNUMBER").trim());
            if (next != null) {
                queued.delete(next);
            }
            DBRecord placeholder = queued.newRecord();
            put(queued, placeholder, "JOBNUMBER", number(nbr + 1));
            put(queued, placeholder, "STATUS", String.valueOf(NEXT_NUMBER));
            queued.insert(placeholder);

            DBRecord rec = queued.newRecord();
            put(queued, rec, "JOBNUMBER", number(nbr));
            put(queued, rec, "USERNAME", owner);
            put(queued, rec, "JOBNAME", job);
            put(queued, rec, "JOBQUEUE", queue);
            put(queued, rec, "STATUS", String.valueOf(date.length() > 0 || time.length() > 0 ? WAITING_ON_TIME : WAITING));
            put(queued, rec, "TYPE", get(steps, first, "TYPE").trim());
            put(queued, rec, "STARTDATE", date.length() == 0 ? "00000000" : date);
            put(queued, rec, "STARTTIME", time.length() == 0 ? "000000" : time);
            put(queued, rec, "ACTSTARTDATE", "00000000");
            put(queued, rec, "ACTSTARTTIME", "000000");
            put(queued, rec, "STOPDATE", "00000000");
            put(queued, rec, "STOPTIME", "000000");
            put(queued, rec, "PRODUCTLINE", get(steps, first, "PRODUCTLINE"));
            put(queued, rec, "TOKEN", get(steps, first, "TOKEN"));
            queued.insert(rec);
            gen.endTransaction();
            log(owner, job, number(nbr), "submitted to queue " + get(queued, rec, "JOBQUEUE").trim());
            return "<MSG>Job Has Been Submitted</MSG><JOBNUMBER>" + number(nbr) + "</JOBNUMBER>";
        } catch (Exception e) {
            gen.rollbackTransaction();
            return "<ERROR>Job Submit Failed: " + e.getMessage() + "</ERROR>";
        }
    }

    /** marks a waiting job running; the caller finishes it */
    String run(String nbr, String queue) throws IOException {
        DBRecord rec = job(nbr);
        int status = status(rec);
        if (status < WAITING || status >= 60) {
            return "Error: Job " + nbr + " has status " + status + ", not 30-59";
        }
        if (queue.length() > 0) {
            put(queued, rec, "JOBQUEUE", queue);
        }
        start(rec);
        return "Job Has Been Submitted";
    }

    /** marks a job that needs recovery running again; the caller finishes it */
    String recover(String nbr) throws IOException {
        DBRecord rec = job(nbr);
        if (status(rec) != NEEDS_RECOVERY) {
            return "Error: Job " + nbr + " has status " + status(rec) + ", not Needs Recovery";
        }
        put(queued, rec, "STATUS", String.valueOf(WAITING_RECOVERY));
        update(rec);
        log(rec, "recovery submitted");
        start(rec);
        return "Job Recovery Submitted";
    }

    /** stops a running job: it then needs recovery */
    String kill(String nbr) throws IOException {
        DBRecord rec = job(nbr);
        if (status(rec) >= WAITING) {
            return "Error: Job " + nbr + " has status " + status(rec) + ", it is not active";
        }
        put(queued, rec, "STATUS", String.valueOf(NEEDS_RECOVERY));
        // Only the queuedjob record changes here and no process is ended, whereas the maker's
        // scheduler stops the job's running process on a kill.
        stop(rec);
        log(rec, "killed");
        return "A Kill Has Been Issued For This Job";
    }

    /** runs the steps of a running job: one print file and userrpt record a step */
    void finish(String nbr) throws IOException {
        DBRecord rec = job(nbr);
        if (rec == null || status(rec) != RUNNING) {
            return;
        }
        String owner = get(queued, rec, "USERNAME").trim();
        String job = get(queued, rec, "JOBNAME").trim();
        DBFile steps = gen.openFile("JOBSTEP", 0);
        DBFile reports = gen.openFile("USERRPT", 0, 4);
        int jst = steps.getIndexNbr("JSTSET2");
        String now = now();
        for (DBRecord step = steps.firstRange(jst, keys(steps, "JSTSET2", owner, job)); step != null;
             step = steps.nextRange(jst)) {
            int stepNbr = Integer.parseInt(get(steps, step, "STEPNBR").trim());
            String token = get(steps, step, "TOKEN").trim();
            File dir = new File(System.getenv("LAWDIR"), "print/" + owner + "/" + job.toLowerCase() + "/" + (stepNbr + 1));
            String name = token.toLowerCase() + ".prt";
            dir.mkdirs();
            // Each step's print file here is a fixed listing of the jobstep record's fields rather
            // than the output of the step's program; the maker's scheduler runs that program for
            // each step, and the program writes the report.
            writePrintFile(new File(dir, name), nbr, owner, job, step, steps);
            writeDetailFile(new File(dir, name));

            DBKey[] key = keys(reports, "URPSET2", owner, name, dir.getPath(), "");
            DBRecord rpt = reports.find(reports.getIndexNbr("URPSET2"), key);
            if (rpt == null) {
                rpt = reports.newRecord();
                put(reports, rpt, "USERNAME", owner);
                put(reports, rpt, "PRTFILENAME", name);
                put(reports, rpt, "PRTFILEPATH", dir.getPath());
                put(reports, rpt, "JOBUSERNAME", owner);
                put(reports, rpt, "JOBNAME", job);
                put(reports, rpt, "SUBMITUSER", owner);
                put(reports, rpt, "TOKEN", token);
                put(reports, rpt, "PRODUCTLINE", get(steps, step, "PRODUCTLINE"));
                put(reports, rpt, "STEPNBR", String.valueOf(stepNbr));
                put(reports, rpt, "CREATEDATE", now.substring(0, 8));
                put(reports, rpt, "CREATETIME", now.substring(8));
                try {
                    reports.insert(rpt);
                } catch (Exception e) {
                    throw new IOException("userrpt insert failed", e);
                }
            }
            log(rec, "step " + (stepNbr + 1) + " " + token + " ended, report " + new File(dir, name));
        }
        put(queued, rec, "STATUS", String.valueOf(COMPLETED));
        stop(rec);
        log(rec, "completed normally");
    }

    private void writePrintFile(File file, String nbr, String owner, String job, DBRecord step, DBFile steps)
            throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
        try {
            w.write("Job  " + job + "    Owner  " + owner + "    Job Number  " + nbr + "\n");
            w.write("Step  " + (Integer.parseInt(get(steps, step, "STEPNBR").trim()) + 1)
                    + "    Token  " + get(steps, step, "TOKEN").trim()
                    + "    Product Line  " + get(steps, step, "PRODUCTLINE").trim() + "\n");
            w.write("Parameters  " + get(steps, step, "PARAMS").trim() + "\n\f");
            w.write(get(steps, step, "DESCRIPTION").trim() + "\n\n");
            w.write("Field  Value\n");
            for (String f : new String[] {"TOKEN", "PRODUCTLINE", "PROJECT", "DESCRIPTION"}) {
                w.write(f + "  " + get(steps, step, f).trim() + "\n");
            }
            w.write("Run  " + now() + "\n");
        } finally {
            w.close();
        }
    }

    /** the detail file of a print file, read as the report engine reads the print file: by lines */
    private static void writeDetailFile(File prt) throws IOException {
        String base = prt.getPath().substring(0, prt.getPath().length() - ".prt".length());
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(prt), "ISO-8859-1"));
        Writer w = new OutputStreamWriter(new FileOutputStream(base + ".dtl"), "ISO-8859-1");
        try {
            int page = 0, lines = 0;
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                boolean first = ++lines == 1 || line.startsWith("\f");
                if (first) {
                    page++;
                }
                w.write((first ? "\f" : "") + page + "," + lines + "\n");
            }
            w.write(page + "," + lines + "\n");
        } finally {
            w.close();
            r.close();
        }
    }

    private DBRecord job(String nbr) {
        DBRecord rec = queued.find(qjbset1, new DBKey[] {queued.getField("JOBNUMBER").makeKey(nbr)});
        if (rec == null || status(rec) == NEXT_NUMBER) {
            throw new IllegalArgumentException("Error: Job " + nbr + " not found");
        }
        return rec;
    }

    private void start(DBRecord rec) throws IOException {
        String now = now();
        put(queued, rec, "STATUS", String.valueOf(RUNNING));
        put(queued, rec, "ACTSTARTDATE", now.substring(0, 8));
        put(queued, rec, "ACTSTARTTIME", now.substring(8));
        put(queued, rec, "PROCESSID", String.valueOf(pid()));
        update(rec);
        log(rec, "started");
    }

    private static long pid() {
        String name = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
        return Long.parseLong(name.substring(0, name.indexOf('@')));
    }

    private void stop(DBRecord rec) throws IOException {
        String now = now();
        put(queued, rec, "STOPDATE", now.substring(0, 8));
        put(queued, rec, "STOPTIME", now.substring(8));
        update(rec);
    }

    private void update(DBRecord rec) throws IOException {
        try {
            queued.update(rec);
        } catch (Exception e) {
            throw new IOException("queuedjob update failed", e);
        }
    }

    private int status(DBRecord rec) {
        return Integer.parseInt(get(queued, rec, "STATUS").trim());
    }

    private void log(DBRecord rec, String text) throws IOException {
        log(get(queued, rec, "USERNAME").trim(), get(queued, rec, "JOBNAME").trim(),
            get(queued, rec, "JOBNUMBER").trim(), text);
    }

    /** appends a line to $LAWDIR/system/joblog/<job>.<number without leading zeros> */
    private static void log(String owner, String job, String nbr, String text) throws IOException {
        File dir = new File(System.getenv("LAWDIR"), "system/joblog");
        dir.mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(
                new File(dir, job.toLowerCase() + "." + Long.parseLong(nbr)), true), "ISO-8859-1");
        try {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " job " + job
                    + " of " + owner + " (" + nbr + ") " + text + "\n");
        } finally {
            w.close();
        }
    }

    private static DBKey[] keys(DBFile file, String index, String... values) {
        DBField[] fields = file.getIndexFields(file.getIndexNbr(index));
        DBKey[] keys = new DBKey[values.length];
        for (int i = 0; i < values.length; i++) {
            keys[i] = fields[i].makeKey(values[i]);
        }
        return keys;
    }

    private static String get(DBFile file, DBRecord rec, String field) {
        return file.getField(field).getString(rec, 0);
    }

    private static void put(DBFile file, DBRecord rec, String field, String value) {
        file.getField(field).putString(rec, 0, value);
    }

    private static String number(long nbr) {
        return String.format("%010d", nbr);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
