/*
 * Exposes JSON read and update endpoints for security control settings, all delegating to the
 * security control service. Updates accept either one control named in the path or a list. Each
 * name is checked with findByName, and the SecurityControlDto values go to postControls as a list.
 * Reads return the service's DTOs directly, build one DTO from a resolved control, or list the
 * controls tied to a threat vector as name and enabled pairs.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.controls.dto.SecurityControlDto;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatVectorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ApiEndpointController

public class SecurityControlsEndpointController {

    /**
     * The path names the control that is updated; the name inside the posted DTO is replaced by
     * it before postControls receives the DTO.
     */
    @RequestMapping(value = "/security_controls/{security_control}", method = RequestMethod.PUT, consumes = "application/json")
    @ResponseStatus(HttpStatus.OK)
    public void updateSecurityControl(@PathVariable("security_control") String securityControlName,
                                @RequestBody SecurityControlDto securityControlDto) throws IOException, ResourceNotFoundException {
        // Lookup by the path name; a null result falls through to the not-found exception below.
        ISecurityControl control = m_securityControlService.findByName(securityControlName);
        if ( control != null ) {
           List<SecurityControlDto> controlDtos = new ArrayList<>();
           securityControlDto.setName( control.getName() );
           // postControls takes a list, so the single DTO is wrapped in a one-element list.
           controlDtos.add( securityControlDto );
           m_securityControlService.postControls( controlDtos );
           return;
        }
        throw new ResourceNotFoundException("The configuration name: " + securityControlName + " could not be resolved to a configuration.");
    }

    @RequestMapping(value = "/security_controls", method = RequestMethod.PUT, consumes = "application/json")
    @ResponseStatus(HttpStatus.OK)
    public void updateSecurityControls(@RequestBody List<SecurityControlDto> controls) throws IOException, ResourceNotFoundException {
        // Every name is checked before anything is posted, so one unknown name rejects the whole
        // batch and nothing is written. An empty list passes the check and is posted as is.
        for(SecurityControlDto dto: controls){
            if (m_securityControlService.findByName( dto.getName() ) == null ) {
                throw new ResourceNotFoundException( "The configuration name: " + dto.getName() + " could not be resolved to a configuration." );
            }
        }
        m_securityControlService.postControls( controls );
    }

    @RequestMapping(value = "/security_controls", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public Collection<SecurityControlDto> findSecurityControls() {
        // Returns whatever collection the service builds, with no conversion here.
        return m_securityControlService.getControls();
    }

    @RequestMapping(value = "/security_controls/{security_control}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public SecurityControlDto findSecurityControl(@PathVariable("security_control") String securityControlName)
            throws IOException, ResourceNotFoundException {
        // Converts the resolved control through the SecurityControlDto constructor that takes an
        // ISecurityControl.
        return new SecurityControlDto( ResourceResolver.resolveSecurityControl(securityControlName, m_securityControlService) );
    }

    @RequestMapping(value = "/threat_vectors/{threat_vector}/security_controls", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<SecurityControlDto> findSecurityControlsByThreatVector(@PathVariable("threat_vector") String threatVectorName,
            Locale locale) throws IOException, ResourceNotFoundException {
        // The result is discarded: the call only checks the vector name before the controls are
        // fetched by that same raw name.
        ResourceResolver.resolveThreatVector(threatVectorName, m_threatVectorService);

        List<SecurityControlDto> controlDtos = new ArrayList<>();
        Collection<ISecurityControl> controls = m_securityControlService.findForThreatVector(threatVectorName);
        for (ISecurityControl control: controls) {
          // Only name and enabled state are carried into each DTO.
          controlDtos.add( new SecurityControlDto( control.getName(), control.isEnabled() ) );
        }

        return controlDtos;
    }

    @Autowired
    private SecurityControlService m_securityControlService;

    @Autowired
    private ThreatVectorService m_threatVectorService;
}
