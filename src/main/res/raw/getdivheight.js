(function(){var e=document.querySelector('.status-bar')||document.body;return e?e.offsetHeight:0;})();
