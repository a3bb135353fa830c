var kettos = kettos || {};
kettos.live = {};
