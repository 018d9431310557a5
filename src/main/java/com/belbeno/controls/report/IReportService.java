/*
 * Declares threat report operations: two produce report content as an InputStream for a locale,
 * and one takes an HttpServletResponse and an IAssetRetriever instead of returning a stream.
 */
package com.belbeno.controls.report;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.controls.report.generator.ReportGeneratorException;
import com.belbeno.threat.model.IThreat;

import java.io.InputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Implementors of this interface provide services to create various report formats
 * for threats.
 */
public interface IReportService {
    InputStream generateStepByStepReport(String guidanceName, String threatName, String threatVectorName,
                                         String configurationName, String securityControlName, Locale locale)
            throws ReportGeneratorException;
    InputStream generateNextStepsReport(IThreat.Type threatType, Locale locale) throws ReportGeneratorException;
    /**
     * Returns nothing, so any CSV output must go through the response; the AssetServiceException
     * it declares is also what IAssetRetriever.getPages may throw.
     */
    void generateCsv(IAssetRetriever assetRetriever, IThreat.Type threatType,
                     HttpServletResponse response, Locale locale) throws AssetServiceException;
}
