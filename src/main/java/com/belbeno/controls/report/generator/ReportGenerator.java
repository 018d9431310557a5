/*
 * Produces a PDF file from a compiled JasperReports template on the classpath. The Builder gathers
 * a template name, optional subreport and image names and a parameter map. Each generateReport
 * overload wraps its data as a JRDataSource and calls the last overload. That overload calls
 * prepareReport, fills the template and exports the result to a temporary file. The loaded
 * template and the parameter map are instance state, so later calls on the same generator reuse
 * what earlier calls loaded.
 */
package com.belbeno.controls.report.generator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

@SuppressWarnings({"all"})
public class ReportGenerator {

    // Resources resolve as prefix + name + extension, so template "invoice" is read from
    // /report/invoice.jasper and image "logo" from /report/images/logo.png.
    private static final String REPORT_PATH = "/report/";
    private static final String REPORT_EXT = ".jasper";
    private static final String IMAGE_PATH = "/report/images/";
    private static final String IMAGE_EXT = ".png";


    private String m_reportName;
    private String m_subReports[];
    private String m_images[];
    // The builder's map is stored by reference, so the subreports and images that prepareReport
    // adds show up in the caller's map too.
    private Map<String, Object> m_parameters;
    // Stays null until the first generateReport call loads it, and is reused after that.
    private JasperReport m_report;

    // Every field is left null here, so generateReport fails with "Problem locating report
    // template".
    public ReportGenerator() {

    }

    // Only the template name is required; build hands the arrays and map over without copying
    // them.
    public static class Builder {
        private String reportName;
        private String subReports[];
        private String images[];
        private Map<String, Object> parameters;

        public Builder(String reportName) {
            this.reportName = reportName;
        }

        public Builder withSubReports(String... subReports) {
            this.subReports = subReports;
            return this;
        }

        public Builder withImages(String... images) {
            this.images = images;
            return this;
        }

        public Builder withParameters(Map<String, Object> parameters) {
            this.parameters = parameters;
            return this;
        }

        public ReportGenerator build() {
            return new ReportGenerator(this.reportName, this.subReports, this.images, this.parameters);
        }

    }

    // A null map is replaced by an empty HashMap so that prepareReport can always put into it.
    private ReportGenerator(String reportName, String[] subReports, String[] images, Map<String, Object> parameters) {

        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        m_reportName = reportName;
        m_subReports = subReports;
        m_images = images;
        m_parameters = parameters;
    }

    /**
     * Generate the report using the given data.
     *
     * @param reportData
     * @return File PDF report output
     * @throws ReportGeneratorException
     */
    public File generateReport(Collection<? extends Object> reportData) throws ReportGeneratorException {
        return generateReport(new JRBeanCollectionDataSource(reportData));
    }


    /**
     * Generate the report using the given data.
     *
     * @param reportData
     * @return File PDF report output
     * @throws ReportGeneratorException
     */
    public File generateReport(Object reportData[]) throws ReportGeneratorException {
        return generateReport(new JRBeanArrayDataSource(reportData));
    }


    /**
     * Generate the report using the given data.
     *
     * @param dataSource data source
     * @return File PDF report output
     * @throws ReportGeneratorException
     */
    @SuppressWarnings({"unchecked"})
    public File generateReport(JRDataSource dataSource) throws ReportGeneratorException {
        try {
            prepareReport();
            if (m_report == null) {
                throw new ReportGeneratorException("Problem locating report template: " + m_reportName);
            }
            // The report name becomes the temp-file prefix, and File.createTempFile rejects
            // prefixes shorter than three characters with IllegalArgumentException, which is not
            // wrapped here.
            File reportFile = File.createTempFile(m_reportName, ".pdf");
            // Subreports and images reach the template only as entries of m_parameters, keyed by
            // their names.
            JasperPrint jasperPrint = JasperFillManager.fillReport(m_report, m_parameters, dataSource);
            JasperExportManager.exportReportToPdfFile(jasperPrint, reportFile.getAbsolutePath());
            return reportFile;
        } catch (IOException e) {
            throw new ReportGeneratorException("I/O error preparing report", e);
        } catch (JRException e) {
            throw new ReportGeneratorException("Problem generating report", e);
        }
    }

    private void prepareReport() throws JRException, IOException {
        // The template is loaded only once; later calls keep the cached one.
        if (m_report == null && m_reportName != null) {
            m_report = loadReport(m_reportName);
        }

        if (m_subReports != null) {
            for (String subreport : m_subReports) {
                // An entry the caller already supplied under that name wins, and a repeat call
                // does not load it again.
                if (!m_parameters.containsKey(subreport)) {
                    m_parameters.put(subreport, loadReport(subreport));
                }
            }
        }
        if (m_images != null) {
            for (String image : m_images) {
                if (!m_parameters.containsKey(image)) {
                    m_parameters.put(image, loadImage(image));
                }
            }
        }

    }

    private JasperReport loadReport(String template) throws JRException, IOException {
        String reportPath = REPORT_PATH + template + REPORT_EXT;
        try (InputStream in = getClass().getResourceAsStream(reportPath)) {
            // A missing resource becomes a JRException, which generateReport reports as "Problem
            // generating report".
            if (in == null)
                throw new JRException("Failed to get stream for " + reportPath);
            return (JasperReport) JRLoader.loadObject(in);
        }
    }

    private BufferedImage loadImage(String image) throws IOException {
        String imagePath = IMAGE_PATH + image + IMAGE_EXT;
        URL url = getClass().getResource(imagePath);
        // A missing image is an I/O problem, which generateReport reports as such.
        if (url == null)
            throw new IOException("Failed to get image " + imagePath);
        // ImageIO.read returns null rather than throwing when no installed reader recognizes the
        // file, and that null is what goes into the parameters.
        return ImageIO.read(url);
    }

}
