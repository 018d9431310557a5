/*
 * Starts the application's Spring context without a web server, fetches the report and
 * asset-threat services from it, and saves each report to disk in turn. The two PDF reports come
 * back as streams that are copied to files. The CSV report is written into an in-memory HTTP
 * response, and that response's buffered body is then saved. The context is closed once all three
 * files exist.
 */
import com.belbeno.controls.Application;
import com.belbeno.controls.report.IReportService;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.IAssetThreatService;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Writes the step-by-step report of one guidance, the malware executive report and the malware
 * assets CSV into the directory args[0] (default ".").
 */
public class ReportExample {

    public static void main(final String[] args) throws Exception {
        // createDirectories also creates missing parent directories and does not fail when the
        // directory already exists, so running twice into the same place works.
        Path dir = Files.createDirectories(Paths.get((args.length > 0) ? args[0] : "."));
        // Closing the context at the end of the try block shuts down its beans after the last file
        // is written.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Application.class)) {
            IReportService reports = context.getBean(IReportService.class);
            IAssetThreatService assetService = context.getBean(IAssetThreatService.class);
            // Each stream gets its own try block, so it is closed before the next report is
            // requested; the three nulls are passed to the service unchanged.
            try (InputStream in = reports.generateStepByStepReport("maintain-anti-malware", "malware", null, null, null,
                    Locale.US)) {
                // REPLACE_EXISTING lets a rerun overwrite earlier output instead of failing
                // because the file exists.
                Files.copy(in, dir.resolve("step-by-step.pdf"), StandardCopyOption.REPLACE_EXISTING);
            }
            try (InputStream in = reports.generateNextStepsReport(IThreat.Type.MALWARE, Locale.US)) {
                Files.copy(in, dir.resolve("executive.pdf"), StandardCopyOption.REPLACE_EXISTING);
            }
            // generateCsv writes to an HttpServletResponse; the mock keeps the body in memory so
            // it can be read back as bytes below.
            MockHttpServletResponse response = new MockHttpServletResponse();
            // The lambda is the page fetcher: for each threat type and page it is given, it asks
            // the asset service for that threat's assets, with null as the second argument.
            reports.generateCsv((type, page) -> assetService.findByThreat(type, null, page), IThreat.Type.MALWARE,
                    response, Locale.US);
            Files.write(dir.resolve("assets.csv"), response.getContentAsByteArray());
            System.out.println("Reports written to " + dir.toAbsolutePath());
        }
    }
}
