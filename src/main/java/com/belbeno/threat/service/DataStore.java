/*
 * Builds the threat model as a graph of linked nodes and keeps the parsed data file so other
 * services can convert its sections on demand. The constructor runs in a fixed order: the model is
 * loaded first, then the data tree, the assets, and the assessments sorted by time, and last the
 * disabled controls, which must look up control nodes that already exist. Configurations point to
 * their control, vectors list their controls, and each control records its threat, so lookups go
 * from any node to the ones above it. The getters hand out the live maps and nodes, so a control
 * disabled here or through setEnabled is seen disabled by every caller.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.AssetDMO;
import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Holds the threat model (threat-model.json on the classpath) and the customer's data file (setting
 * controls.data, read once at start; none means an empty store).
 */
@Component
public class DataStore {

    /**
     * Unknown properties are ignored, so data-file fields with no matching property in the target
     * type are skipped during conversion instead of failing it.
     */
    private static final ObjectMapper ms_mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Each model map is keyed by name (threats by type) and keeps the order of the model file, so
     * callers iterate them in that order.
     */
    private final Map<IThreat.Type, ThreatNode> m_threats = new LinkedHashMap<>();
    private final Map<String, VectorNode> m_vectors = new LinkedHashMap<>();
    private final Map<String, ControlNode> m_controls = new LinkedHashMap<>();
    private final Map<String, ConfigurationNode> m_configurations = new LinkedHashMap<>();
    private final Map<String, GuidanceNode> m_guidance = new LinkedHashMap<>();
    /**
     * Holds the "assets" section; it is an empty list when the data file has none.
     */
    private final List<AssetDMO> m_assets;
    /**
     * Sorted oldest first by the constructor and never changed after, so AssessmentService can
     * take the last completed entry as the most recent.
     */
    private final List<AssessmentContext> m_contexts = new ArrayList<>();
    /**
     * With no data file this is an empty object node, so every path() lookup finds nothing and
     * each section reads as empty or null.
     */
    private final JsonNode m_data;

    /**
     * The empty default after the colon makes a missing controls.data setting yield "", which
     * selects the empty store below; a model or data file that can't be read or parsed fails
     * construction with IOException.
     */
    public DataStore(@Value("${controls.data:}") final String dataFile) throws IOException {
        try (InputStream in = DataStore.class.getResourceAsStream("/threat-model.json")) {
            loadModel(ms_mapper.readTree(in));
        }
        m_data = dataFile.isEmpty() ? JsonNodeFactory.instance.objectNode() : ms_mapper.readTree(new File(dataFile));
        m_assets = read("assets", new TypeReference<List<AssetDMO>>() { });
        // A missing "assessments" section iterates as empty, giving no contexts; a missing id,
        // time or assessing flag reads as 0, 0 or false.
        for (JsonNode node : m_data.path("assessments")) {
            // The assessment time is taken as epoch milliseconds, since that is what the
            // Date(long) constructor expects.
            m_contexts.add(new AssessmentContext(node.path("id").asLong(), new Date(node.path("assessmentTime").asLong()),
                    node.path("assessing").asBoolean(), ms_mapper.convertValue(node.path("findings"),
                            new TypeReference<Map<String, Map<String, ConfigurationCoverageDetails>>>() { })));
        }
        // List.sort is stable, so assessments with equal times keep their order in the data file.
        m_contexts.sort(Comparator.comparing(context -> context.getAssessment().getAssessmentTime()));
        // This runs after loadModel because it needs the control nodes; names that match no
        // control are ignored.
        for (JsonNode name : m_data.path("disabledSecurityControls")) {
            ControlNode control = m_controls.get(name.asText());
            if (control != null) {
                control.setEnabled(false);
            }
        }
    }

    /**
     * The passes must run in this order: threats look up the controls built by the first pass, and
     * guidance looks up configurations built by it. Expected layout: "controls" maps a control
     * name to configuration names, "threats" a threat type name to vector names, "vectors" a
     * vector name to control names, and "guidance" a guidance name to configuration names.
     */
    private void loadModel(final JsonNode model) {
        for (Iterator<Map.Entry<String, JsonNode>> it = model.path("controls").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            ControlNode control = new ControlNode(entry.getKey());
            m_controls.put(control.getName(), control);
            // If one configuration name is listed under two controls, each control keeps its own
            // node but the name map keeps only the later one.
            for (JsonNode name : entry.getValue()) {
                ConfigurationNode configuration = new ConfigurationNode(name.asText(), control);
                control.m_configurations.add(configuration);
                m_configurations.put(configuration.getName(), configuration);
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = model.path("threats").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            // A threat key that names no Type throws IllegalArgumentException, which fails the
            // whole store.
            ThreatNode threat = new ThreatNode(IThreat.Type.getThreatType(entry.getKey()));
            m_threats.put(threat.getType(), threat);
            for (JsonNode vectorName : entry.getValue()) {
                VectorNode vector = new VectorNode(vectorName.asText(), threat);
                threat.m_vectors.add(vector);
                m_vectors.put(vector.getName(), vector);
                // A vector with no entry under "vectors" is kept with no controls.
                for (JsonNode controlName : model.path("vectors").path(vector.getName())) {
                    ControlNode control = m_controls.get(controlName.asText());
                    // A control listed under vectors of different threats keeps the threat
                    // assigned last; a control listed under two vectors of one threat is added to
                    // both lists.
                    control.m_threat = threat;
                    vector.m_controls.add(control);
                }
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = model.path("guidance").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            GuidanceNode guidance = new GuidanceNode(entry.getKey());
            for (JsonNode name : entry.getValue()) {
                guidance.m_configurations.add(m_configurations.get(name.asText()));
            }
            m_guidance.put(guidance.getName(), guidance);
        }
    }

    /**
     * Reads one section of the data file.
     *
     * @return the section as the given type, an empty list when the file lacks it
     */
    public <T> List<T> read(final String section, final TypeReference<List<T>> type) {
        // A section that is missing or is not an array, such as an object, yields a new modifiable
        // empty list instead of a conversion error.
        JsonNode node = m_data.path(section);
        return node.isArray() ? ms_mapper.convertValue(node, type) : new ArrayList<>();
    }

    /**
     * @return the section of the data file as the given class, null when the file lacks it
     */
    public <T> T read(final String section, final Class<T> type) {
        // Only an object node is converted; a missing section or an array gives null.
        JsonNode node = m_data.path(section);
        return node.isObject() ? ms_mapper.convertValue(node, type) : null;
    }

    /**
     * The wildcard return types stop callers from putting new entries, but they get the live map
     * and its shared nodes.
     */
    public Map<IThreat.Type, ? extends IThreat> getThreats() {
        return m_threats;
    }

    public Map<String, ? extends IThreatVector> getThreatVectors() {
        return m_vectors;
    }

    public Map<String, ? extends ISecurityControl> getSecurityControls() {
        return m_controls;
    }

    public Map<String, ? extends IConfiguration> getConfigurations() {
        return m_configurations;
    }

    public Map<String, ? extends IGuidance> getGuidance() {
        return m_guidance;
    }

    public List<AssetDMO> getAssets() {
        return m_assets;
    }

    /**
     * @return every assessment with its findings, oldest first
     */
    public List<AssessmentContext> getContexts() {
        // A read-only view over the list, which keeps the oldest-first order set by the
        // constructor.
        return Collections.unmodifiableList(m_contexts);
    }

    private static final class ThreatNode implements IThreat {
        private final Type m_type;
        /**
         * Filled by loadModel in the order the model lists the vectors.
         */
        private final List<IThreatVector> m_vectors = new ArrayList<>();

        ThreatNode(final Type type) {
            m_type = type;
        }

        @Override
        public String getName() {
            return m_type.getName();
        }

        @Override
        public Type getType() {
            return m_type;
        }

        @Override
        public Collection<IThreatVector> getThreatVectors() {
            return m_vectors;
        }
    }

    private static final class VectorNode implements IThreatVector {
        private final String m_name;
        private final IThreat m_threat;
        private final List<ISecurityControl> m_controls = new ArrayList<>();

        VectorNode(final String name, final IThreat threat) {
            m_name = name;
            m_threat = threat;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public IThreat getThreat() {
            return m_threat;
        }

        @Override
        public Collection<ISecurityControl> getSecurityControls() {
            return m_controls;
        }
    }

    private static final class ControlNode implements ISecurityControl {
        private final String m_name;
        private final List<IConfiguration> m_configurations = new ArrayList<>();
        /**
         * Set while the vectors are wired; it stays null for a control that no vector lists, so
         * its configurations report no threat.
         */
        private IThreat m_threat;
        /**
         * Volatile, so a change made through setEnabled on one thread is seen by scoring on
         * others; every control starts enabled.
         */
        private volatile boolean m_enabled = true;

        ControlNode(final String name) {
            m_name = name;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public Collection<IConfiguration> getConfigurations() {
            return m_configurations;
        }

        @Override
        public boolean isEnabled() {
            return m_enabled;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            m_enabled = enabled;
        }
    }

    private static final class ConfigurationNode implements IConfiguration {
        private final String m_name;
        private final ControlNode m_control;

        ConfigurationNode(final String name, final ControlNode control) {
            m_name = name;
            m_control = control;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public IThreat getThreat() {
            // Read through the control at call time, so it reflects the threat the control
            // received during loading.
            return m_control.m_threat;
        }

        @Override
        public ISecurityControl getSecurityControl() {
            return m_control;
        }
    }

    private static final class GuidanceNode implements IGuidance {
        private final String m_name;
        private final List<IConfiguration> m_configurations = new ArrayList<>();

        GuidanceNode(final String name) {
            m_name = name;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public Collection<IConfiguration> getConfigurations() {
            return m_configurations;
        }
    }
}
