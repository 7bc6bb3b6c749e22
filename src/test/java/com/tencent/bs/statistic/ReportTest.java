package com.tencent.bs.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.report.CompleteReport;
import com.tencent.bs.dl.report.DeviceFileReport;
import com.tencent.bs.dl.report.DeviceReport;
import com.tencent.bs.dl.report.ReportWithCode;
import com.tencent.bs.dl.report.ReportWithUrl;
import com.tencent.bs.dl.report.SimpleReport;
import com.tencent.bs.statistic.jce.StatItem;
import com.tencent.bs.statistic.report.AbstractReporter;
import com.tencent.bs.statistic.report.ReportRecord;
import com.tencent.bs.statistic.storage.ReportDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.BsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    static class Reporter extends AbstractReporter {
        final int type;
        final String data;

        Reporter(int type, String data) {
            this.type = type;
            this.data = data;
        }

        @Override
        protected int getType() {
            return type;
        }

        @Override
        protected int getSubType() {
            return 7;
        }

        @Override
        public String getData() {
            return data;
        }
    }

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
    }

    private static List<String> rows(int type, int subType) {
        List<String> rows = new ArrayList<String>();
        for (StatItem item : BsEndpoints.reports) {
            if (item.type == type && item.subType == subType) {
                rows.addAll(item.records);
            }
        }
        return rows;
    }

    @Test
    public void rowsAreStoredAndFlushedThenDeleted() throws Exception {
        ReportRecord old = new ReportRecord();
        old.type = 1;
        old.subType = 7;
        old.data = "left from the last run";
        assertTrue(ReportDao.getInstance().saveReport(old) > 0);

        long start = System.currentTimeMillis();
        new Reporter(1, "first").report();
        new Reporter(-1, "bad type").report();
        new Reporter(1, "").report();
        BsTestSupport.await("old row", 20000, () -> rows(1, 7).contains("left from the last run"));
        BsTestSupport.await("first row", 20000, () -> rows(1, 7).contains("first"));
        assertTrue(System.currentTimeMillis() - start >= 2900);

        start = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            new Reporter(1, "row" + i).report();
        }
        BsTestSupport.await("ten rows", 20000, () -> rows(1, 7).contains("row9"));
        assertTrue(System.currentTimeMillis() - start < 2900);
        assertEquals(12, rows(1, 7).size());
        BsTestSupport.await("rows deleted", 5000, () -> ReportDao.getInstance().getCacheReports() == null);
    }

    @Test
    public void downloadReportsBuildTheirRows() throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.url = "https://dl.example.com/a.apk?ticket=T1";
        info.packageName = "com.example.a";
        info.appName = "A|B";
        info.fileSize = 42;
        SimpleReport simple = new SimpleReport();
        simple.info = info;
        simple.report();
        ReportWithCode withCode = new ReportWithCode();
        withCode.info = info;
        withCode.code = 2;
        withCode.report();
        ReportWithUrl withUrl = new ReportWithUrl();
        withUrl.info = info;
        withUrl.errorCode = -5;
        withUrl.url = "https://dl.example.com/x|y";
        withUrl.report();
        CompleteReport complete = new CompleteReport();
        complete.info = info;
        complete.downloadedSize = 42;
        complete.elapsedSecs = 3;
        complete.averageSpeed = 14;
        complete.report();
        DeviceReport device = new DeviceReport();
        device.code = 9;
        device.detail = "d";
        device.report();
        DeviceFileReport deviceFile = new DeviceFileReport();
        deviceFile.extra = "x";
        deviceFile.report();

        BsTestSupport.await("rows", 20000, () -> BsEndpoints.reports.size() >= 6);
        String[] s = rows(2, 2).get(0).split("\\|", -1);
        assertEquals(19, s.length);
        assertEquals("T1", s[0]);
        assertEquals("com.example.a", s[2]);
        assertEquals("AB", s[9]);
        assertEquals("42", s[8]);
        String[] c = rows(2, 3).get(0).split("\\|", -1);
        assertEquals(20, c.length);
        assertEquals("2", c[19]);
        String[] u = rows(2, 5).get(0).split("\\|", -1);
        assertEquals(21, u.length);
        assertEquals("-5", u[19]);
        assertEquals("https://dl.example.com/xy", u[20]);
        String[] done = rows(2, 4).get(0).split("\\|", -1);
        assertEquals(22, done.length);
        assertEquals("14", done[21]);
        assertEquals(8, rows(2, 8).get(0).split("\\|", -1).length);
        String[] f = rows(2, 9).get(0).split("\\|", -1);
        assertEquals(9, f.length);
        assertEquals("x", f[8]);
        BsTestSupport.await("rows deleted", 5000, () -> ReportDao.getInstance().getCacheReports() == null);
    }
}
