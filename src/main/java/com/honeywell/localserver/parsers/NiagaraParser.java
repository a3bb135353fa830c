/*
 * Reads a Niagara stations XML file with StAX and builds a NiagaraContainer of stations, each
 * holding devices. Start tags extend the current path. A station element starts a new Station
 * named by its name attribute, and a device directly under it becomes a Device that takes its name
 * attribute and uses its text as the path; the device is added to that station at once. The
 * station is added to the container when its end tag is seen, before the path moves up.
 */
package com.honeywell.localserver.parsers;

import com.honeywell.localserver.niagara.NiagaraContainer;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Parses Niagara stations file.
 * 
 */
public class NiagaraParser extends BaseParser<NiagaraContainer> {

    private static final String PATH_STATION = "stations/station";
    private static final String PATH_DEVICE = "stations/station/device";
    private static final String ATTR_NAME = "name";

    public NiagaraParser(File xmlFile) throws XMLStreamException, IOException {
        super(xmlFile);
    }

    @Override
    public NiagaraContainer parse() throws XMLStreamException {

        NiagaraContainer container = new NiagaraContainer();
        // Stays null until the first station element, so a device path seen before any station is
        // skipped by the null check below.
        NiagaraContainer.Station station = null;
        
        while (streamReader.hasNext()) {

            int eventType = streamReader.next();

            switch (eventType) {
                case XMLEvent.START_ELEMENT:

                    currentPathAdd(streamReader.getLocalName());

                    if (PATH_STATION.equals(currentPath)) {
                        
                        station = new NiagaraContainer.Station();
                        station.setName(getAttribute(ATTR_NAME));
                    }
                    else
                    if (PATH_DEVICE.equals(currentPath) && station != null) {
                        
                        NiagaraContainer.Device device = new NiagaraContainer.Device();
                        device.setName(getAttribute(ATTR_NAME));
                        device.setPath(getText());
                        
                        station.add(device);
                    }
                    break;
                case XMLEvent.END_ELEMENT:

                    if (PATH_STATION.equals(currentPath)) {
                        container.addStation(station);
                    }

                    currentPathUp();
                    break;
            }
        }
        
        return container;
    }
}
