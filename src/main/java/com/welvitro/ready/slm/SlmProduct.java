package com.welvitro.ready.slm;

/**
 * Products the SLM licence server hands licences out for, by the id the server uses. None marks a
 * module the server does not license.
 */
public enum SlmProduct {
    None(0),
    FunctionalTest(1),
    PerformanceTest(2),
    Virtualization(3),
    VirtualizationServer(4);

    private final int id;

    SlmProduct(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An id the server sends that no product has gives None.
     */
    public static SlmProduct getById(int id) {
        for (SlmProduct product : values()) {
            if (product.id == id) {
                return product;
            }
        }
        return None;
    }
}
